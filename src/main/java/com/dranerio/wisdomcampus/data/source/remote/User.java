/*
 * Holds the user returned by login and registration. Its numeric fields are boxed, so each may be
 * null when the response omits it.
 */
package com.dranerio.wisdomcampus.data.source.remote;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 *
 * 用户Bean
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class User {

    private String ip;
    private Long logonTime;
    private String accesstoken;
    private String userID;
    private String userName;
    private Integer orgType;
    private String loginName;
    private String mobile;
}
