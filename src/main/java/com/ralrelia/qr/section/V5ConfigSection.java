/*
 * Builds the V5 configuration section from QrParams as fixed-width fields: vendor and product
 * codes, use count, start minute, validity length in minutes and a device-clock timestamp, then a
 * tail chosen by headType. The first constructor passes mode code 0 and delegates to the second.
 * The second converts expire to milliseconds according to headType, formats each field with
 * CodeFormatter, and stores the joined string and its length in the inherited content and length.
 */
package com.ralrelia.qr.section;

import android.util.Log;

import com.talvelio.api.lling.utils.LogUtils;
import com.talvelio.api.lling.utils.time.ServerClock;
import com.ralrelia.core.bean.QrParams;
import com.ralrelia.qr.util.CodeFormatter;

public class V5ConfigSection extends Section {
    /**
     * 固定填充段(3字节)
     */
    private String fillPattern = "FFFFFF";

    /**
     * 数据标识段
     */
    private int tag = 0;

    /**
     * 版本号
     */
    private int version = 1;

    /**
     * 厂商编码
     */
    private String vendorCode;

    /**
     * 产品编码
     */
    private String productCode;

    /**
     * 设备类型
     */
    private int deviceClass;

    /**
     * 起始时间(7位)
     */
    private String beginTime;


    /**
     * 有效时长(分钟)(7位)
     */
    private String endTime;

    /**
     * 时间戳(11位)
     */
    private String timeStamp;

    /**
     * 可使用次数
     */
    private String validCount;

    /**
     * 保留空间
     */
    private String headSpace = "0000";

    /**
     * 模式指令
     */
    private String modeCode;

    /**
     * 标识指令
     */
    private String flagCode;

    /**
     * 创建时间
     */
    private String createTime;

    public V5ConfigSection(QrParams qrParams) {
        this(qrParams.getVendorId(),
                qrParams.getProductId(),
                qrParams.getDeviceClass(),
                qrParams.getBeginTime(),
                qrParams.getExpire(),
                qrParams.getUseTime(),
                0,
                qrParams.getFlagCode(),
                qrParams.getHeadType());
    }

    public V5ConfigSection(
            int vendorId, int productId, int deviceClass,
            long beginTime, int expire, int useTime,
            int modeCode, int flagCode, int headType) {
        super();
        vendorCode = CodeFormatter.toFixedLength(vendorId, 2);
        productCode = CodeFormatter.toFixedLength(productId, 2);
        this.deviceClass = deviceClass;
        // 有效期换算为毫秒：headType 0 以分钟计，1 以秒计
        long endTime = expire * 60L * 1000;
        // Only headType 1 reads expire as seconds; 0 and any other value keep the minute reading
        // above, and both products are computed in long, so large expire values do not overflow
        // int.
        switch (headType) {
            case 1:
                endTime = expire * 1000L;
                break;
            default:
                break;
        }
        // 创建时间
        long createTime = System.currentTimeMillis();
        // 开始时间
        this.beginTime = CodeFormatter.toFixedLength(beginTime/60000L, 7);
        LogUtils.logTag("LHYYYYYYYYYY","---V5----beginTime:"+this.beginTime+" size:"+this.beginTime.length());

        // 结束时间
        this.endTime = CodeFormatter.toFixedLength(endTime/60000L, 7);
        // endTime is milliseconds divided by 60000: headType 0 with expire 30 gives 30, and
        // headType 1 with expire 90 seconds gives 1, dropping the remaining 30 seconds.
        LogUtils.logTag("LHYYYYYYYYYY","---V5----endTime:"+this.endTime+" size:"+this.endTime.length());

        // 时间戳(11)
        this.timeStamp = CodeFormatter.toFixedLength(createTime, 11);
        // The timestamp field always uses the device clock, while createTime below prefers
        // ServerClock when it is initialized.
        LogUtils.logTag("LHYYYYYYYYYY","---V5----timeStamp:"+this.timeStamp+" size:"+this.timeStamp.length());

        // 使用次数
        this.validCount = CodeFormatter.toFixedLength(useTime, 2);
        LogUtils.logTag("LHYYYYYYYYYY","---V5----validCount:"+this.validCount+" size:"+this.validCount.length());

        Log.i(V5ConfigSection.class.getSimpleName(),"V5时间初始化:"+ServerClock.isInitialized()+" 时间:"+(ServerClock.isInitialized()?ServerClock.now().getTime():System.currentTimeMillis()));
        // 本机创建时间（上送系统时间）
        this.createTime = CodeFormatter.toFixedLength(ServerClock.isInitialized()?ServerClock.now().getTime():System.currentTimeMillis(), 11);
        // 模式标识
        this.modeCode = CodeFormatter.toFixedLength(modeCode, 1);

        // 权限标识
        this.flagCode = CodeFormatter.toFixedLength(flagCode, 1);

        // Widths appended: vendor 2, product 2, count 2, begin 7, end 7, timestamp 11, then the
        // headType tail.
        StringBuilder configSection = new StringBuilder();
        configSection.append(vendorCode);
        configSection.append(productCode);
        configSection.append(this.validCount);
        configSection.append(this.beginTime);
        configSection.append(this.endTime);
        configSection.append(this.timeStamp);
        // headType 0 and unknown values append "0000", unlike the "FFFF" tail of ConfigSection;
        // headType 1 appends begin and end space fields computed from the raw millisecond
        // beginTime and the unconverted expire.
        switch (headType) {
            case 0:
                configSection.append(headSpace);
                LogUtils.logTag("LHYYYYYYYYYY", "---V5----headspace:" + headSpace + " size:" + headSpace.length());
                break;
            case 1:
                int beginSpace = CodeFormatter.calcBeginSpace(beginTime);
                int endSpace = CodeFormatter.calcEndSpace(expire);
                String beginSpaceStr = CodeFormatter.toFixedLength(beginSpace, 2);
                String endSpaceStr = CodeFormatter.toFixedLength(endSpace, 2);
                configSection.append(beginSpaceStr);
                LogUtils.logTag("LHYYYYYYYYYY", "---V5----beginSpace:" + beginSpaceStr + " size:" + beginSpaceStr.length());
                configSection.append(endSpaceStr);
                LogUtils.logTag("LHYYYYYYYYYY", "---V5----endSpace:" + endSpaceStr + " size:" + endSpaceStr.length());
                break;
            default:
                configSection.append(headSpace);
                break;
        }

        content = configSection.toString();
        LogUtils.log("ConfigSection.content=" + content);
        length = content.length();
        LogUtils.log("ConfigSection.len=" + length);
    }
}
