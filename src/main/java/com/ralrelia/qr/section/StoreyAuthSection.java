package com.ralrelia.qr.section;

import com.ralrelia.qr.util.CodeFormatter;

/**
 * 楼层段: the storey mode (1), the number of storeys (2), each storey (2), then any extra text.
 */
public class StoreyAuthSection extends Section {
    public StoreyAuthSection(int storeyMode, int[] storeys, String storeyExtra) {
        StringBuilder sb = new StringBuilder();
        sb.append(CodeFormatter.toFixedLength(storeyMode, 1));
        // Two hex digits for the count and for each storey; above 0xFF only the last two remain,
        // so 300 becomes "2C".
        sb.append(CodeFormatter.toFixedLength(storeys.length, 2));
        for (int storey : storeys) {
            sb.append(CodeFormatter.toFixedLength(storey, 2));
        }
        sb.append(storeyExtra);
        content = sb.toString();
        length = content.length();
    }
}
