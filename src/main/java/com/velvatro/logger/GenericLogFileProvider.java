package com.velvatro.logger;

import android.support.a.b.e;

/**
 * Adds no members; every behaviour is inherited unchanged.
 */
public class GenericLogFileProvider extends e {

}
