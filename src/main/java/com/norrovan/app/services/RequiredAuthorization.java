package com.norrovan.app.services;

// 服务需要授权才能访问标记
public interface RequiredAuthorization {

}
