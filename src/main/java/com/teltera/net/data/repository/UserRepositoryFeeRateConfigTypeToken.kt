/*
 * Captures Map<String, Any?> for Gson, allowing null map values.
 */
package com.teltera.net.data.repository

import com.google.gson.reflect.TypeToken

private class UserRepositoryFeeRateConfigTypeToken : TypeToken<Map<String, Any?>>()
