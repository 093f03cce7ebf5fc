/*
 * Keeps a singleton copy of the scale's item data and merges incoming item lists into the
 * in-memory store held by DictionaryUtil. For All or Increments requests, initTransferData cleans
 * each item name and fills missing lock and on/off flags for changed items. It then takes a
 * snapshot of the whole store and passes it to sendData, DownloadUtils.downloadMap and
 * YoyoFileUtils.writeData. sendData starts background work that uploads SKUs in batches one after
 * another and matches icons, downloading any images missing locally. scaleTypeEnum, which the
 * public initTransferData sets, picks the branch, and finishScale reuses whatever value was set
 * last.
 */
package cn.calmebex.yoyolib.utils;

import android.support.annotation.Nullable;

import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo;
import cn.calmebex.yoyolib.libs.bean.request.ScaleDataRequest;
import cn.calmebex.yoyolib.match.icon.IconMatchUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.common.collect.Lists;
import com.google.gson.reflect.TypeToken;
import com.vallaria.net.http.CommonHttpService;
import com.vallaria.ui.bean.ItemSkuBean;
import com.vallaria.ui.bean.ItemSkuIconBean;
import com.vallaria.ui.bean.request.SkuInfoRequest;
import com.vallaria.ui.common.enums.PriceUnitTypeEnum;
import com.vallaria.ui.common.enums.ScaleTypeEnum;
import com.vallaria.ui.common.info.ItemYoyoInfo;
import com.vallaria.ui.common.info.ScaleDataInfo;
import com.vallaria.yoyobase.App;
import com.vallaria.yoyobase.log.LogExtKt;
import com.vallaria.yoyobase.utils.ThreadManager;
import com.vallaria.yoyodata.utils.ScBaseConfig;
import com.vallaria.yoyonet.download.DownloadLimitManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ScaleDataManager {

    /**
     * volatile makes sure a thread that sees a non-null instance also sees it fully constructed,
     * which the unlocked first check in getInstance depends on.
     */
    private static volatile ScaleDataManager instance;
    private ScaleDataManager(){};
    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static ScaleDataManager getInstance(){
        if(instance == null) {
            synchronized (ScaleDataManager.class) {
                if (instance == null) {
                    instance = new ScaleDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stays null until initTransferData(req) runs, and then neither branch of the private
     * initTransferData matches, so finishScale does nothing.
     */
    private ScaleTypeEnum scaleTypeEnum;
    /**
     * Default operator label, also returned by getOperator when the stored value is empty.
     */
    private String operator = "操作员";
    private String key = "";
    private String code = "";

    public void initTransferData(ScaleDataRequest req) {
        List<YoYoItemInfo> jsonInfo = req.getData();
        // The pinyin flag is stored globally before processing, so every updateItem and addAll
        // call that follows uses this request's setting.
        ScBaseConfig.INSTANCE.setChinese2Pinyin(req.isChinese2Pinyin());
        scaleTypeEnum = req.getScaleType();
        initTransferData(jsonInfo);
    }

    /**
     * Exceptions are only printed, so items already passed to updateItem before a failure stay
     * changed while the snapshot, upload and file write are skipped. With All or Increments, a
     * null or empty list changes nothing and writes nothing.
     */
    private void initTransferData(List<YoYoItemInfo> itemInfoList) {
        try {
            if (scaleTypeEnum == ScaleTypeEnum.All || scaleTypeEnum == ScaleTypeEnum.Increments) {
                if (itemInfoList != null && itemInfoList.size() > 0) {
                    List<String> lockList;
                    // Lock keywords come from the loaded config when available, otherwise from the
                    // bundled lock_keywords.json parsed as a list of strings.
                    if (ScBaseConfig.INSTANCE.isLoadSuccessLock()) {
                        lockList =  ScBaseConfig.INSTANCE.getLockList();
                        LogExtKt.logI("lockList:" + GsonUtils.toJson(lockList));
                    } else {
                        String data = IconMatchUtils.INSTANCE.readJson("lock_keywords.json", App.INSTANCE);
                        lockList = GsonUtils.getGson().fromJson(data, new TypeToken<List<String>>() {}.getType());
                    }
                    for (YoYoItemInfo info : itemInfoList) {
                        YoYoItemInfo itemInfoByPlu = DictionaryUtil.getInstance().findItemInfoByPlu(info.getPlu());

                        /**
                         * 在黑名单中的商品，商品自动锁定
                         * 同名相同plu的商品，保留历史记录
                         * 去掉特殊字符
                         */
                        if (info.itemName.contains(",") || info.itemName.contains(" ")) {
                            // Commas and spaces are removed before the stored-item comparison and
                            // the keyword check, so "Red Apple," is handled as "RedApple".
                            info.itemName = info.itemName.replace(",","").replace(" ","");
                        }

                        // Items whose stored copy with the same PLU reports isSameInfo are left
                        // untouched and never reach updateItem.
                        if (!(itemInfoByPlu != null && itemInfoByPlu.isSameInfo(info))) {
                            // An isLock other than 0 or 1 counts as unset: it is copied from the
                            // stored item when isSameNamePlu holds, otherwise it is derived from
                            // the lock keywords.
                            if (info.getIsLock() != 0 && info.getIsLock() != 1) {
                                if (info.isSameNamePlu(itemInfoByPlu)) {
                                    if(itemInfoByPlu != null)
                                     info.setIsLock(itemInfoByPlu.getIsLock());
                                } else {
                                    if (lockList != null && lockList.size() > 0) {
                                        // Each non-matching keyword sets 0 and the first match
                                        // sets 1 and breaks, so the result is 1 if any keyword is
                                        // a substring of the name. For example, keywords
                                        // ["gift","test"] and name "testpack" give 0 at j=0, then
                                        // 1 at j=1.
                                        for (int j = 0; j < lockList.size(); j++) {
                                            if (info.getItemName().contains(lockList.get(j))) {
                                                info.setIsLock(1);
                                                break;
                                            } else {
                                                info.setIsLock(0);
                                            }
                                        }
                                    } else {
                                        info.setIsLock(0);
                                    }
                                }
                            }

                            // isOn follows the same unset rule as isLock, but a new or renamed
                            // item is simply switched on without any keyword check.
                            if (info.getIsOn() != 0 && info.getIsOn() != 1) {
                                if (info.isSameNamePlu(itemInfoByPlu)) {
                                    if(itemInfoByPlu != null)
                                        info.setIsOn(itemInfoByPlu.getIsOn());
                                } else {
                                    info.setIsOn(1);
                                }
                            }

                            DictionaryUtil.getInstance().updateItem(ScBaseConfig.INSTANCE.isChinese2Pinyin(), info);
                        }
                    }

                    // The full store is sent, downloaded and written, not just the incoming list,
                    // so an Increments request still transmits every local item.
                    Map<String, YoYoItemInfo> allItemInfo = DictionaryUtil.getInstance().getAllItemInfo();
                    List<YoYoItemInfo> list = new ArrayList<>();
                    for (Map.Entry<String, YoYoItemInfo> entry : allItemInfo.entrySet()) {
                        list.add(entry.getValue());
                    }
                    LogExtKt.logI("本地商品数量:" + list.size());
                    // sendData only queues tasks and returns at once, so the file write below does
                    // not wait for uploads or icon matching.
                    sendData(list);
                    DownloadUtils.downloadMap(list);
                    YoyoFileUtils.writeData(PathConstant.INSTANCE.getDataPath(), allItemInfo);
                }
            } else if (scaleTypeEnum == ScaleTypeEnum.Clear) {
                // Clear ignores the item list and wipes both the in-memory store and the data
                // file.
                DictionaryUtil.getInstance().clean();
                FileUtils.delete(PathConstant.INSTANCE.getDataPath());
                LogExtKt.logI("本地数据清除...");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendData(@Nullable List<YoYoItemInfo> itemInfoList) {
        if (itemInfoList != null && itemInfoList.size() > 0) {
            // The two tasks go to the shared executor independently, so their relative order is
            // not fixed.
            ThreadManager.getExecutorService().execute(() -> dealData(itemInfoList));

            ThreadManager.getExecutorService().execute(() -> {
                // Re-adds the snapshot taken from the store itself, then hands the same list to
                // icon matching.
                DictionaryUtil.getInstance().addAll(ScBaseConfig.INSTANCE.isChinese2Pinyin(), itemInfoList);
                //更新图标
                updateIcon(itemInfoList);
            });
        }
    }

    private void dealData(List<YoYoItemInfo> itemInfoList) {
        try {
            LogExtKt.logI("开始进行数据转换,size : " + itemInfoList.size());

            // Lists.partition splits the list into consecutive chunks of 1000 with a shorter last
            // chunk, e.g. 2500 items give 1000, 1000 and 500. sendData's non-empty check
            // guarantees that index 0 exists.
            List<List<YoYoItemInfo>> beans = Lists.partition(itemInfoList, 1000);
            getSkuTransformation(0, beans);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps one batch to SKU request beans. Each item needs a non-null unitType, because getCode is
     * called on it.
     */
    private void getSkuTransformation(int index, List<List<YoYoItemInfo>> totals) {
        List<SkuInfoRequest.SkuListBean> beanArrayList = new ArrayList<>();
        List<YoYoItemInfo> itemInfoList = totals.get(index);
        for (YoYoItemInfo info : itemInfoList) {
            SkuInfoRequest.SkuListBean bean = new SkuInfoRequest.SkuListBean();
            bean.setSku_code(info.plu);
            bean.setSku_name(info.itemName);
            bean.setIs_on(info.isOn);
            bean.setIs_lock(info.isLock);
            bean.setPrice(info.unitPrice);
            bean.setPrice_unit(info.unitType.getCode());
            beanArrayList.add(bean);
        }

        uploadSkuData(beanArrayList, index, totals);
    }

    /**
     * Both callbacks move on to the next batch, so a failed batch is logged and not retried, and
     * each batch starts only after the previous one's callback.
     */
    private void uploadSkuData(List<SkuInfoRequest.SkuListBean> beans, int index, List<List<YoYoItemInfo>> totals) {
        //上传Sku数据，成功或失败都继续上传下一批
        CommonHttpService.Companion.getInstance().uploadTransSkuData(new SkuInfoRequest(ScBaseConfig.INSTANCE.getSn(), beans), () -> {
            uploadNextSku(index, totals);
            return null;
        }, info -> {
            LogExtKt.logD("上传失败，进行下一次上传");
            uploadNextSku(index, totals);
            LogExtKt.logE(info.getMessage());
            return null;
        });
    }

    /**
     * Runs on the callback's thread and sleeps one second before starting the next batch, which
     * spaces out the requests. An interrupt skips the rest of the chain.
     */
    private void uploadNextSku(int index, List<List<YoYoItemInfo>> totals) {
        try {
            LogExtKt.logD("开始第" + index + "次上传，数据量为 ：" + totals.get(index).size() + " 总数据量 ：" + totals.size());
            Thread.sleep(1000);
            int nextIndex = index + 1;
            if (nextIndex < totals.size()) {
                getSkuTransformation(nextIndex, totals);
            } else {
                LogExtKt.logI("数据转换转换完毕");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry that re-runs icon matching over every item currently in the store.
     */
    public void updateIcon() {
        Map<String, YoYoItemInfo> allItemInfo = DictionaryUtil.getInstance().getAllItemInfo();
        List<YoYoItemInfo> infos = new ArrayList<>(allItemInfo.values());
        updateIcon(infos);
    }

    public ItemSkuIconBean matchYoYoIconInfo(List<YoYoItemInfo> itemInfoList) {
        return IconMatchUtils.INSTANCE.matchYoYoIconInfo(itemInfoList);
    }

    /**
     * Does nothing until IconMatchUtils reports icons as initialised. For each matched SKU with a
     * non-empty image_url whose PLU is still stored, it sets that image on the item from
     * findItemInfoByPlu and queues the SKU for download.
     */
    private void updateIcon(List<YoYoItemInfo> itemInfoList) {
        ThreadManager.getExecutorService().execute(() -> {
            //更新图标
            if (IconMatchUtils.INSTANCE.isInitIcon()) {
                ItemSkuIconBean itemSkuIconBean = IconMatchUtils.INSTANCE.matchYoYoIconInfo(itemInfoList);
                if (itemSkuIconBean == null) return;
                List<ItemYoyoInfo> yoyoItems = itemSkuIconBean.yoyoItems;
                List<ItemSkuBean> itemSkuInfo = itemSkuIconBean.skuItems;

                List<ItemSkuBean> needUploadImg = new ArrayList<>();
                if (itemSkuInfo != null && itemSkuInfo.size() > 0) {
                    LogExtKt.logI("解析 更新  itemSkuInfos ---> " + itemSkuInfo.size());
                    for (ItemSkuBean bean : itemSkuInfo) {
                        // Each SKU is guarded on its own, so one bad entry does not stop the rest
                        // of the loop.
                        try {
                            YoYoItemInfo itemOld = DictionaryUtil.getInstance().findItemInfoByPlu(bean.sku_code);
                            if (itemOld != null && bean.image_url != null && bean.image_url.length() > 0) {
                                needUploadImg.add(bean);
                                itemOld.setTupian(bean.image_url);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogExtKt.logE("printStackTrace --> " + e);
                        }
                    }
                }

                //下载本地缺少的图片
                updateImages(needUploadImg);
            }
        });
    }

    private void updateImages(List<ItemSkuBean> itemSkuInfo) {
        // Returns early when there is nothing to fetch or when image display is turned off in the
        // config.
        if (itemSkuInfo == null || itemSkuInfo.size() < 1 || !ScBaseConfig.INSTANCE.getShowImage()) {
            return;
        }

        try {
            List<String> urls = new ArrayList<>();
            String baseUrl = DownloadLimitManager.iconUrl();
            for (ItemSkuBean skuInfo : itemSkuInfo) {
                String downloadUrl = getDownloadUrl(skuInfo, baseUrl);
                if (downloadUrl != null)
                    urls.add(downloadUrl);
            }
            if (urls.size() > 0) {
                DownloadLimitManager.getInstance().downloads(urls);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    private String getDownloadUrl(@Nullable ItemSkuBean itemSkuInfo, @NotNull String baseUrl) {
        if (itemSkuInfo == null)
            return null;
        if (itemSkuInfo != null && itemSkuInfo.image_url != null && itemSkuInfo.image_url.length() > 0) {
            if(!YoyoFileUtils.checkFileExist(PathConstant.INSTANCE.getPathShortCuts()+itemSkuInfo.image_url)) {
                return baseUrl + itemSkuInfo.image_url;
            }
        }

        return null;
    }

    /**
     * Converts records read from the scale into items, using the PLU code as both plu and
     * itemCode. It only updates the in-memory store; persistence and upload happen later through
     * finishScale.
     */
    public void setScaleData(List<ScaleDataInfo.DataListBean> beanList) {
       for (ScaleDataInfo.DataListBean bean: beanList) {
              YoYoItemInfo itemInfo = new YoYoItemInfo();
              itemInfo.unitPrice = bean.getPrice();
              itemInfo.unitType = PriceUnitTypeEnum.getPriceUnitType(bean.getPrice_unit());
              itemInfo.itemType = 0;
              itemInfo.plu = String.valueOf(bean.getPlu_code());
              itemInfo.itemCode = String.valueOf(bean.getPlu_code());
              itemInfo.itemName = bean.getPlu_name();
              // With price_unit 0 and weight_unit 1, the stored price is doubled, e.g. a record
              // price of 5 is stored as 10.
              if(bean.getPrice_unit()== 0 && bean.getWeight_unit()== 1) {
                  itemInfo.unitPrice = bean.getPrice() * 2;
              }

              DictionaryUtil.getInstance().updateItem(ScBaseConfig.INSTANCE.isChinese2Pinyin(), itemInfo);
          }
    }

    /**
     * Feeds the whole store back through initTransferData with the last scale type. For All or
     * Increments, that snapshots, uploads and writes everything again, and for Clear it wipes the
     * store.
     */
    public void finishScale() {
        Map<String, YoYoItemInfo> allItemInfo = DictionaryUtil.getInstance().getAllItemInfo();
        List<YoYoItemInfo> infoList = new ArrayList<>();
        for (Map.Entry<String, YoYoItemInfo> entry : allItemInfo.entrySet()) {
            infoList.add(entry.getValue());
        }

        initTransferData(infoList);
    }

    /**
     * Integer PLUs are matched through toString, like the String.valueOf keys that setScaleData
     * creates. Unknown PLUs are ignored, and afterwards the remaining store is written to file and
     * passed to DownloadUtils.initJni.
     */
    public void deleteScaleData(List<Integer> list) {
        for(int i=0; i<list.size(); i++) {
            YoYoItemInfo itemInfo = DictionaryUtil.getInstance().findItemInfoByPlu(list.get(i).toString());
            if(itemInfo != null) {
                DictionaryUtil.getInstance().removeData(list.get(i).toString());
            }
        }

        List<YoYoItemInfo> infoList = new ArrayList<>();
        Map<String, YoYoItemInfo> allItemInfo =  DictionaryUtil.getInstance().getAllItemInfo();
        for (Map.Entry<String, YoYoItemInfo> entry : allItemInfo.entrySet()) {
            infoList.add(entry.getValue());
        }

        YoyoFileUtils.writeData(PathConstant.INSTANCE.getDataPath(),allItemInfo);
        DownloadUtils.initJni(0,infoList);
    }

    public void clean() {
        DictionaryUtil.getInstance().clean();
    }

    public String getKey() {
        return key;
    }

    public String getCode() {
        return code;
    }

    /**
     * Parameter order is code first, then key.
     */
    public void setKey(String code, String key) {
        this.key = key;
        this.code = code;
    }

    public String getOperator() {
        // An empty name falls back to the default label. The stored value must not be null,
        // because isEmpty is called on it.
        if (operator.isEmpty()) {
            return "操作员";
        }
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
