/*
 * Gson TypeToken that captures List<String> so Gson can deserialize string lists.
 */
package com.bralefen.dispatch

import com.google.gson.reflect.TypeToken

class H5InnerFragmentParseWebViewBlackWhiteSchemaList1 : TypeToken<List<String>>() {
}
