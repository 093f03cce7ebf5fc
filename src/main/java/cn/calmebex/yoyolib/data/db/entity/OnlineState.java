package cn.calmebex.yoyolib.data.db.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * Row of table OnlineState; read only to force the database open (DaoUtils.checkRoomVersion).
 */
@Entity(tableName = "OnlineState")
public class OnlineState {
    @PrimaryKey(autoGenerate = true)
    public int id;
}
