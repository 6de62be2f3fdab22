/*
 * Holds the user session fields that UserRepositoryImpl saves after login or registration. Lombok
 * generates the accessors, equals, hashCode and toString, both constructors, and the builder that
 * getLocalUser uses.
 */
package com.dranerio.wisdomcampus.data.source.local;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class LocalUser {
    private String ip;//ip
    private Long logonTime;//登录时间
    private String accesstoken;//身份令牌key
    private String userID;//userID
    private String userName;//用户名称
    private Integer orgType;//orgType
    private String loginName;//登录标识
    private String mobile;//mobile
}
