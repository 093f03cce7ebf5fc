package cn.calmebex.yoyolib.data.db

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import cn.calmebex.yoyolib.data.db.dao.LogMatchInfoDao
import cn.calmebex.yoyolib.data.db.dao.OnlineStateDao
import cn.calmebex.yoyolib.data.db.entity.LogMatchInfo
import cn.calmebex.yoyolib.data.db.entity.OnlineState
import cn.calmebex.yoyolib.utils.PathConstant
import com.blankj.utilcode.util.FileUtils
import com.vallaria.yoyobase.App
import java.io.File

/**
 * The SDK's Room database, file `<root>db/scaleOnline.db`. Queries may run on the caller's thread.
 */
@Database(entities = [LogMatchInfo::class, OnlineState::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract val logMatchInfoDao: LogMatchInfoDao

    abstract val onlineStateDao: OnlineStateDao

    companion object {
        private const val DB_NAME = "scaleOnline.db"

        @Volatile
        private var instance: AppDatabase? = null

        fun getInstance(): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(App, AppDatabase::class.java, dbFile().path)
                .allowMainThreadQueries()
                .build().also { instance = it }
        }

        /**
         * Copies a database left in the app's own database folder to the shared db path; an existing
         * shared file is only replaced when [cover] is true.
         */
        fun copyDB(cover: Boolean) {
            val old = App.getDatabasePath(DB_NAME)
            val target = dbFile()
            if (old.exists() && (cover || !target.exists())) {
                FileUtils.copy(old.path, target.path)
            }
        }

        private fun dbFile(): File {
            FileUtils.createOrExistsDir(PathConstant.dbPath)
            return File(PathConstant.dbPath + DB_NAME)
        }
    }
}
