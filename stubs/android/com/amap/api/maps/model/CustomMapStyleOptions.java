// Stand-in for AMap's CustomMapStyleOptions: the custom style files handed to the map (kept, not rendered).
package com.amap.api.maps.model;

public final class CustomMapStyleOptions {
    private boolean enable;
    private byte[] styleData, styleExtraData;

    public CustomMapStyleOptions setEnable(boolean enable) { this.enable = enable; return this; }

    public CustomMapStyleOptions setStyleData(byte[] data) { this.styleData = data; return this; }

    public CustomMapStyleOptions setStyleExtraData(byte[] data) { this.styleExtraData = data; return this; }

    public boolean isEnable() { return enable; }

    public byte[] getStyleData() { return styleData; }

    public byte[] getStyleExtraData() { return styleExtraData; }
}
