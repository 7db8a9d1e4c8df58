package com.dalvotix.bean;

/**
 * Common parent of the response wrappers, each of which holds its own data.
 */
public class BaseResponse {

}
