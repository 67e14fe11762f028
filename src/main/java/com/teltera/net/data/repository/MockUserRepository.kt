/*
 * Returns canned user data after a short artificial delay, for use in place of a network-backed
 * user repository. Both methods run on the IO dispatcher and wrap their outcome in a Result.
 * Neither keeps state between calls.
 */
package com.teltera.net.data.repository

import com.teltera.net.data.model.User
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 模拟用户数据仓库
 */
@Singleton
class MockUserRepository @Inject constructor() {

    suspend fun getLatestMembers(limit: Int = 10): Result<List<User>> {
        return withContext(Dispatchers.IO) {
            try {
                // A 500 ms pause stands in for network latency.
                delay(500)
                val mockUsers = listOf(
                    User(
                        id = 1, nickname = "张三", avatar = null, gender = 1, age = 28,
                        education = "本科", maritalStatus = "未婚", province = "北京市", city = "朝阳区"
                    ),
                    User(
                        id = 2, nickname = "李四", avatar = null, gender = 2, age = 26,
                        education = "硕士", maritalStatus = "未婚", province = "上海市", city = "浦东新区"
                    )
                )
                // Only two users exist, so any limit above 2 still yields two. A limit of 0 yields
                // an empty list. A negative limit makes take throw, and the catch turns that into
                // a failure.
                Result.success(mockUsers.take(limit))
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    suspend fun getUserDetail(userId: Long): Result<User> {
        return withContext(Dispatchers.IO) {
            try {
                delay(300)
                // Ids 1 and 2 map to fixed users; any other id throws and ends as a failure.
                val mockUser = when (userId) {
                    1L -> User(
                        id = 1, nickname = "张三", avatar = null, gender = 1, age = 28,
                        education = "本科", maritalStatus = "未婚", province = "北京市", city = "朝阳区"
                    )
                    2L -> User(
                        id = 2, nickname = "李四", avatar = null, gender = 2, age = 26,
                        education = "硕士", maritalStatus = "未婚", province = "上海市", city = "浦东新区"
                    )
                    else -> throw Exception("用户不存在")
                }
                Result.success(mockUser)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }
}
