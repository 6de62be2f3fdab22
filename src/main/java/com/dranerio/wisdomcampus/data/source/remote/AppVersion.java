/*
 * Holds one app version record from the version endpoint; Lombok generates accessors, equals,
 * hashCode, toString and both constructors. createrId and createrName are typed as Object.
 */
package com.dranerio.wisdomcampus.data.source.remote;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 *
 * 版本Bean
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AppVersion {

    private String id;
    private int version;
    private String versionName;
    private String fileId;
    private String updateContent;
    private int type;
    private Object createrId;
    private Object createrName;
    private String createTime;
}
