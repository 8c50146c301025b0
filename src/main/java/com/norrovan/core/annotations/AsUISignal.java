/*
 * Marks a method for runtime reflection lookup by the bus, matched against the signal name.
 */
package com.norrovan.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 参数name为信号名，被注解的方法须只接受一个UISignal参数
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface AsUISignal {
	  public String name() default "";
	
}
