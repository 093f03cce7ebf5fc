package cn.calmebex.yoyolib.libs.bean.request;

import com.vallaria.ui.common.enums.MarkTypeEnum;
import com.vallaria.ui.common.enums.PriceUnitTypeEnum;

/**
 * 标记请求: the operator's choice for a recognition (matchingTag = MatchingReply.matchingTag).
 */
public class AiMarkRequest {
    public String plu;
    public String matchingTag;
    public MarkTypeEnum type;
    public String operatorName;
    public PriceUnitTypeEnum priceUnit;
    /** total price in fen */
    public int amount;
    /** weight in grams */
    public int weight;
    public String deviceNo;
    public String barCode;
}
