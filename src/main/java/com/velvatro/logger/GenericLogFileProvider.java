/*
 * FileProvider subclass adding no behaviour of its own.
 */
package com.velvatro.logger;

import android.support.v4.content.FileProvider;

public class GenericLogFileProvider extends FileProvider {

}
