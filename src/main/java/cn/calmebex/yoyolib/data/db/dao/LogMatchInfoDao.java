package cn.calmebex.yoyolib.data.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

import cn.calmebex.yoyolib.data.db.entity.LogMatchInfo;

/**
 * Rows are found by image_md5 unless said otherwise. created_at holds epoch seconds as text, compared as
 * text with the caller's time (same digit count).
 */
@Dao
public interface LogMatchInfoDao {

    @Insert
    void insert(LogMatchInfo info);

    /** Stores the fused result JSON. */
    @Query("UPDATE LogMatchInfo SET output = :output WHERE image_md5 = :imageMd5")
    void updateLogMatchInfo(String imageMd5, String output);

    /** Re-identify mark: only the choice type is stored. */
    @Query("UPDATE LogMatchInfo SET choose_result_type = :chooseResultType WHERE image_md5 = :imageMd5")
    void reIdentifyLogMatchInfo(int chooseResultType, String imageMd5);

    /** Learn-mode mark. */
    @Query("UPDATE LogMatchInfo SET sku_code = :sku_code, predict_all = :predict_all, output = :output, "
            + "selected_at = :selected_at, choose_result_type = :choose_result_type, sku_name = :sku_name, "
            + "updated_at = :updated_at WHERE image_md5 = :image_md5")
    void updateLogMatchInfo(String sku_code, String predict_all, String output, String selected_at,
                            int choose_result_type, String sku_name, String updated_at, String image_md5);

    /** Operator mark; a null his_operations/updated_at (row not in the caller's cache) keeps the stored one. */
    @Query("UPDATE LogMatchInfo SET yoyo_code = :yc, sku_code = :sku_code, selected_at = :selected_at, "
            + "choose_result_type = :choose_result_type, predict_index = :predict_index, sku_name = :sku_name, "
            + "price = :price, price_unit = :price_unit, sale_price = :sale_price, amount = :amount, "
            + "sale_weight = :sale_weight, bar_code = :bar_code, scale_no = :scale_no, "
            + "his_operations = IFNULL(:his_operations, his_operations), operator = :operator, "
            + "updated_at = IFNULL(:updated_at, updated_at) WHERE image_md5 = :image_md5")
    void updateLogMatchInfo(String yc, String sku_code, String selected_at, int choose_result_type,
                            int predict_index, String sku_name, int price, int price_unit,
                            int sale_price, int amount, int sale_weight, String bar_code,
                            String scale_no, String his_operations, String operator, String updated_at,
                            String image_md5);

    /** created_at of the uploaded row that follows the n oldest ones, or null. */
    @Query("SELECT created_at FROM LogMatchInfo WHERE is_upload = 1 ORDER BY id LIMIT 1 OFFSET :n")
    String getUploadFinishImage(int n);

    /** created_at of the not-uploaded row that follows the n oldest ones, or null. */
    @Query("SELECT created_at FROM LogMatchInfo WHERE is_upload != 1 ORDER BY id LIMIT 1 OFFSET :n")
    String getUnUploadImage(int n);

    @Query("SELECT COUNT(*) FROM LogMatchInfo WHERE created_at < :time")
    int getAllCountItem(String time);

    /** Oldest rows created before time whose log was sent. */
    @Query("SELECT * FROM LogMatchInfo WHERE created_at < :time AND is_sync = 1 ORDER BY id LIMIT :limit")
    List<LogMatchInfo> getDeleteMatchLog(String time, int limit);

    /** id of the sent row at offset among those created before time (0 when none). */
    @Query("SELECT id FROM LogMatchInfo WHERE created_at < :time AND is_sync = 1 ORDER BY id LIMIT 1 OFFSET :offset")
    int getDeleteMatchedLogId(String time, int offset);

    /** id of the row at offset n among all rows created before time (0 when none). */
    @Query("SELECT id FROM LogMatchInfo WHERE created_at < :time ORDER BY id LIMIT 1 OFFSET :n")
    int getDeleteMatchLogId(String time, int n);

    @Query("DELETE FROM LogMatchInfo WHERE id <= :id")
    void deleteMatchLogs(int id);

    @Query("UPDATE LogMatchInfo SET is_upload = :isUpload, filename = :filename WHERE image_md5 = :imageMd5")
    void uploadImgLogMatchinfo(int isUpload, String filename, String imageMd5);

    @Query("UPDATE LogMatchInfo SET is_upload = :isUpload WHERE image_md5 = :imageMd5")
    void uploadImageErrorLog(int isUpload, String imageMd5);

    /** Next batch of match logs not yet sent. */
    @Query("SELECT * FROM LogMatchInfo WHERE is_sync = 0 ORDER BY id LIMIT 100")
    List<LogMatchInfo> getLogInfo();

    /** Oldest rows whose image is not uploaded yet. */
    @Query("SELECT * FROM LogMatchInfo WHERE is_upload = 0 ORDER BY id LIMIT :limit")
    List<LogMatchInfo> getNeedUploadImageInfo(int limit);

    /** Rows with an image that the operator marked with a PLU (re-identify "0" excluded), newest first. */
    @Query("SELECT * FROM LogMatchInfo WHERE filename IS NOT NULL AND filename != '' "
            + "AND sku_code IS NOT NULL AND sku_code NOT IN ('', '0') ORDER BY id DESC")
    List<LogMatchInfo> getLearnLogInfoV2();
}
