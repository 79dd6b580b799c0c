package com.jd.mobiledd.sdk.ui.entity;

import java.io.Serializable;

/**
 * The latest message, as the SDK reports it to the app.
 */
public class IpcTransferMessageEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    private String date;
    private String customertype;
    private String customerName;
    private String customerHeadIconUrl;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCustomertype() {
        return customertype;
    }

    public void setCustomertype(String customertype) {
        this.customertype = customertype;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerHeadIconUrl() {
        return customerHeadIconUrl;
    }

    public void setCustomerHeadIconUrl(String customerHeadIconUrl) {
        this.customerHeadIconUrl = customerHeadIconUrl;
    }

    @Override
    public String toString() {
        return "IpcTransferMessageEntity [content=" + content + ", date=" + date + ", customerName=" + customerName + "]";
    }
}
