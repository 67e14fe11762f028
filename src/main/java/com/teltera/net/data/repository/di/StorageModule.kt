/*
 * Gives Hilt one Room database and one DataStoreManager for the application component, both built
 * from the application context rather than an activity's.
 */
package com.teltera.net.data.repository.di

import android.content.Context

import com.teltera.net.data.local.database.AppDatabase
import com.teltera.net.data.pref.DataStoreManager

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object StorageModule {

    // ========== Room ==========

    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase {
        return AppDatabase.getDatabase(context)
    }

    // ========== DataStore ==========

    @Provides
    @Singleton
    fun provideDataStoreManager(@ApplicationContext context: Context): DataStoreManager {
        // NetworkModule's auth interceptor reads the token from this same instance.
        return DataStoreManager(context)
    }
}
