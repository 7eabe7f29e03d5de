/* Stand-in for QQ Connect's sign-in error (a sign-in service that can't be had here). */
package com.tencent.tauth;

public class UiError {
}
