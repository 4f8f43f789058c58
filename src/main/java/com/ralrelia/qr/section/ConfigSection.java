/*
 * Builds the V3 configuration section as fixed-order fields from a host serial, a validity window,
 * a use count, a flag and a creation timestamp. The first constructor takes its values from
 * QrParams, passes mode code 0 and delegates to the second. The second formats each field through
 * CodeFormatter, joins them, and stores the result in the inherited content and length. headType
 * decides both how expire is read and whether the tail is the constant headSpace or two computed
 * space fields.
 */
package com.ralrelia.qr.section;

import android.util.Log;

import com.talvelio.api.lling.utils.LogUtils;
import com.talvelio.api.lling.utils.time.ServerClock;
import com.ralrelia.core.bean.QrParams;
import com.ralrelia.qr.util.CodeFormatter;

/**
 * <p>
 *     配置段
 * </p>
 */
public class ConfigSection extends Section {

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
    private int vendorId;

    /**
     * 产品编号
     */
    private int productId;

    /**
     * 设备类型
     */
    private int deviceClass;

    /**
     * 生产序列号
     */
    private String serialNumber;

    /**
     * 起始时间(7位)
     */
    private String beginTime;

    /**
     * 有效时间
     */
    private String validTime;

    /**
     * 可使用次数
     */
    private String validCount;

    /**
     * 保留空间
     */
    private String headSpace = "FFFF";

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

    /**
     * 由 QrParams 与设备序列号构造配置段
     * @param qrParams QrParams
     * @param deviceSn 设备序列号
     */
    public ConfigSection (QrParams qrParams, String deviceSn) {
        // The serial passed in, not one from qrParams, is the one placed in the section.
        this(// qrcode配置
                qrParams.getVendorId(),   // 厂商编码
                qrParams.getProductId(),   // 产品ID
                qrParams.getDeviceClass(),   // 设备类型
                deviceSn,
                qrParams.getBeginTime(),   // 开始时间
                qrParams.getExpire(),   // 有效期
                qrParams.getUseTime(),   // 可使用次数
                0, // 模式指令
                qrParams.getFlagCode(),   // 标示指令
                qrParams.getHeadType() // headType
        );
    }

    /**
     * @param vendorId 厂商编码
     * @param productId 产品ID
     * @param deviceClass 类型
     * @param serialNumber 生产序列号
     * @param beginTime 起始时间
     * @param expire 有效期
     * @param useTime 使用次数
     * @param modeCode 模式标识
     * @param flagCode 权限标识
     * @param headType 0:有效期以分钟计 1:有效期以秒计
     */
    public ConfigSection(
            int vendorId, int productId, int deviceClass, String serialNumber,
            long beginTime, int expire, int useTime,
            int modeCode, int flagCode, int headType) {
        super();
        this.vendorId = vendorId;
        this.productId = productId;
        this.deviceClass = deviceClass;
        this.serialNumber = serialNumber;

        // 开始时间(分钟)
        this.beginTime = CodeFormatter.toFixedLength(beginTime/60000L, 7);
        // beginTime was turned from milliseconds into whole minutes before formatting: 125000 ms
        // becomes 2, and the remainder is dropped.
        LogUtils.logTag("LHYYYYYYYYYY","-------beginTime:"+this.beginTime+" size:"+this.beginTime.length() +" timestamp:"+beginTime+" ");
        // 有效时间
        switch (headType){
            // headType 0 and unknown values keep expire as minutes; headType 1 reads it as seconds
            // and divides by 60 with truncation, so 150 seconds becomes 2.
            case 0:
                this.validTime = CodeFormatter.toFixedLength(expire, 3);
                LogUtils.logTag("LHYYYYYYYYYY","-------validTime:"+validTime+" size:"+validTime.length());
                break;
            case 1:
                this.validTime = CodeFormatter.toFixedLength(expire/60, 3);
                LogUtils.logTag("LHYYYYYYYYYY","-------validTime:"+validTime+" size:"+validTime.length());
                break;
            default:
                this.validTime = CodeFormatter.toFixedLength(expire, 3);
                LogUtils.logTag("LHYYYYYYYYYY","-------validTime:"+validTime+" size:"+validTime.length());
                break;
        }
        // 使用次数
        this.validCount = CodeFormatter.toFixedLength(useTime, 2);
        LogUtils.logTag("LHYYYYYYYYYY","-------validCount:"+this.validCount+" size:"+this.validCount.length());
        // createTime below uses ServerClock when it is initialized and the device clock otherwise;
        // this log evaluates that choice again, so its time can differ slightly from the stored
        // one.
        Log.i(ConfigSection.class.getSimpleName(),"V3时间初始化:"+ServerClock.isInitialized()+" 时间:"+(ServerClock.isInitialized()?ServerClock.now().getTime():System.currentTimeMillis()));
        // 本机创建时间（上送系统时间）
        this.createTime = CodeFormatter.toFixedLength(ServerClock.isInitialized()?ServerClock.now().getTime():System.currentTimeMillis(), 11);
        // 模式标识
        this.modeCode = CodeFormatter.toFixedLength(modeCode, 1);
        // 权限标识
        this.flagCode = CodeFormatter.toFixedLength(flagCode, 1);

        // Widths appended below: 1 for the vendor/product/class code, then the last 12 serial
        // characters (the serial needs at least 12, or substring throws), 7 begin, 3 validity, 2
        // count, 1 mode, 1 flag and 11 creation time, then the headType tail.
        StringBuilder configSection = new StringBuilder();
        // 厂家编码和种类型号
        String MC_DC = "0";
        // The three values are joined as digits after a leading "0" and read in base 2, so each
        // must be 0 or 1: vendorId 1, productId 0 and deviceClass 1 give "0101", which is 5; any
        // other digit makes Integer.valueOf throw NumberFormatException.
        MC_DC += vendorId;
        MC_DC += productId;
        MC_DC += deviceClass;
        int MC_Dc_int=Integer.valueOf(MC_DC,2);
        configSection.append(CodeFormatter.toFixedLength(MC_Dc_int,1));
        // 生产序列号后12位
        configSection.append(this.serialNumber.substring(serialNumber.length() - 12));
        // 开始时间 7
        configSection.append(this.beginTime);
        // 有效时间 3
        configSection.append(validTime);
        // 可使用次数 N
        configSection.append(validCount);
        // 模式码N 1
        configSection.append(this.modeCode);
        // 标识码N 1
        configSection.append(this.flagCode);
        // 创建 11
        configSection.append(createTime);
        // headType 0 and unknown values append "FFFF"; headType 1 appends two fields that
        // CodeFormatter computes from the raw millisecond beginTime and the unconverted expire,
        // not from the minute values above.
        switch (headType){
            case 0:
                configSection.append(headSpace);
                LogUtils.logTag("LHYYYYYYYYYY","-------headspace:"+headSpace+" size:"+headSpace.length());
                break;
            case 1:
                int beginSpace = CodeFormatter.calcBeginSpace(beginTime);
                int endSpace = CodeFormatter.calcEndSpace(expire);
                String beginSpaceStr = CodeFormatter.toFixedLength(beginSpace, 2);
                String endSpaceStr = CodeFormatter.toFixedLength(endSpace, 2);
                configSection.append(beginSpaceStr);
                LogUtils.logTag("LHYYYYYYYYYY","-------beginSpace:"+beginSpaceStr+" size:"+beginSpaceStr.length());
                configSection.append(endSpaceStr);
                LogUtils.logTag("LHYYYYYYYYYY","-------endSpace:"+endSpaceStr+" size:"+endSpaceStr.length());
                break;
            default:
                configSection.append(headSpace);
                break;
        }

        // CodeBuilder concatenates this content with the other sections.
        content = configSection.toString();
        LogUtils.log("ConfigSection.content=" + content);
        length = content.length();
        LogUtils.log("ConfigSection.len=" + length);
    }
}
