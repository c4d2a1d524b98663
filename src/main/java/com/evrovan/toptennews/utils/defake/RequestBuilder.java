package com.evrovan.toptennews.utils.defake;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;

class RequestBuilder {
    private String version;
    private ArrayList<Pair<String, String>> params;

    private TextCodec encoder;

    public RequestBuilder(String version, TextCodec encoder) {
        this.params = new ArrayList<>();
        this.version = version;
        this.encoder = encoder;
    }

    public void addParam(String key, String val) {
        params.add(new Pair<>(key, val));
    }

    /**
     * Each pair becomes key=value||, with a null or empty value written as nil. For example, chn=a
     * and apv="" give "chn=a||apv=nil||". With no pairs, the text is "||". Nothing is escaped.
     */
    public SignedPayload build() {
        StringBuilder builder = new StringBuilder();
        for (Pair<String, String> pair : params) {
            builder.append(String.format("%s=%s%s", pair.first,
                    TextUtils.isEmpty(pair.second) ? "nil" : pair.second, "||"));
        }
        if (params.size() == 0) {
            builder.append("||");
        }
        String datastr = builder.toString();
        String data = encoder.encode(datastr);
        // The signature is computed over the encoded data, not the plain text. Returns null when
        // encoding gives null or empty.
        return TextUtils.isEmpty(data) ? null : new SignedPayload(version, data, encoder.decode(data));
    }

}
