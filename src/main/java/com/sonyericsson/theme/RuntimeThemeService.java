/*
 * Declares an abstract Android Service type with no members of its own.
 */
package com.sonyericsson.theme;

import android.app.Service;

public abstract class RuntimeThemeService extends Service { }
