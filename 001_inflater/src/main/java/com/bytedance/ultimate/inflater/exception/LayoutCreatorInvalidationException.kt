package com.bytedance.ultimate.inflater.exception

/**
 * LayoutCreatorInvalidationException是用于快速将一个已经Invalidate的ViewCreator逻辑过滤掉的异常。
 *
 */
class LayoutCreatorInvalidationException(cause: Throwable) : RuntimeException(cause)
