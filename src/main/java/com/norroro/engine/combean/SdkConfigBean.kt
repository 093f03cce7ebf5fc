/*
 * Holds SDK start-up settings and passes them between Android components through the Parcel
 * mechanism. The Parcel constructor must read fields in the same order writeToParcel writes them:
 * the thread count as an int, then the two flags as bytes, then the path as a string, then the
 * product line as a boxed value. CREATOR builds instances from a parcel by calling that
 * constructor.
 */
package com.norroro.engine.combean

import android.os.Parcel
import android.os.Parcelable
import com.vallaria.yoyobase.utils.ext.empty
import com.vallaria.yoyobase.utils.ext.invalid

class SdkConfigBean() : Parcelable {

    var sdkDistinguishThreadNum = Int.invalid()

    /**
     * 只加载3288
     */
    var isOnlyLoad3288 = false

    /**
     * 是否动态加载so
     */
    var isLoadSoDynamically = false

    /**
     * 应用存放文件夹路径
     */
    var rootPath: String? = String.empty()

    /**
     * 产品线
     */
    var productLine: Int? = Int.invalid()


    constructor(parcel: Parcel) : this() {
        sdkDistinguishThreadNum = parcel.readInt()
        // A written 1 reads back as true, matching writeToParcel; any nonzero byte would also read
        // as true.
        isOnlyLoad3288 = parcel.readByte() != 0.toByte()
        isLoadSoDynamically = parcel.readByte() != 0.toByte()
        rootPath = parcel.readString()
        // readValue returns a boxed object or null, and the safe cast turns a null or non-Int
        // value into null instead of throwing.
        productLine = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(sdkDistinguishThreadNum)
        parcel.writeByte(if (isOnlyLoad3288) 1 else 0)
        parcel.writeByte(if (isLoadSoDynamically) 1 else 0)
        parcel.writeString(rootPath)
        // writeValue is used because productLine is nullable, and writeInt could not carry null.
        parcel.writeValue(productLine)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SdkConfigBean> {
        override fun createFromParcel(parcel: Parcel): SdkConfigBean {
            return SdkConfigBean(parcel)
        }

        override fun newArray(size: Int): Array<SdkConfigBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "SdkConfigBean(sdkDistinguishThreadNum=$sdkDistinguishThreadNum, isOnlyLoad3288=$isOnlyLoad3288, isLoadSoDynamically=$isLoadSoDynamically, rootPath=$rootPath, productLine=$productLine)"
    }

}
