/*
 * Reads at most one OnlineState row; the list is empty when the table has none.
 */
package cn.calmebex.yoyolib.data.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

import java.util.List;

import cn.calmebex.yoyolib.data.db.entity.OnlineState;

@Dao
public interface OnlineStateDao {

    @Query("SELECT * FROM OnlineState LIMIT 1")
    List<OnlineState> getOneItem();
}
