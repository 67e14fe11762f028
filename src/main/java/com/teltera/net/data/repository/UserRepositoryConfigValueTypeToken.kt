/*
 * Captures the generic Map<String, Any> type for Gson deserialization.
 */
package com.teltera.net.data.repository

import com.google.gson.reflect.TypeToken

private class UserRepositoryConfigValueTypeToken : TypeToken<Map<String, Any>>()
