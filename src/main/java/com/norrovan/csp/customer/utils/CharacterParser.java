package com.norrovan.csp.customer.utils;

/**
 * 汉字转拼音；拼音由 com.norrovan.core.utils.PinyinHelper 给出，调用方只创建本类
 */
public class CharacterParser {
}
