package com.norrovan.app.services;

// 服务需要授权，但是不抛授权过期的异常
public interface RequiredAuthorizationIgnoreException {}
