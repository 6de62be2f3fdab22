/*
 * Generic server response envelope holding a code, a message and a typed payload; Lombok @Data
 * generates the accessors.
 */
package com.dranerio.wisdomcampus.data;

import lombok.Data;

/**
 * 接口返回的统一结构，code 为 1 时成功
 */
@Data
public class BaseData<T> {

    private int code;
    private String msg;
    private T data;
}
