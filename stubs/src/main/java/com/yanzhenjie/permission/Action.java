package com.yanzhenjie.permission;

/**
 * Replacement for AndPermission's callback (that library ships only as an aar needing the support
 * libraries).
 */
public interface Action<T> {
    void onAction(T data);
}
