// Stand-in for ARouter's @Autowired: marks a field that a `X$$ARouter$$Autowired` injector fills.
package com.alibaba.android.arouter.facade.annotation

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.BINARY)
annotation class Autowired(val name: String = "")
