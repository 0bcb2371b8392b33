/*
 * Request bean extending BaseRequestResponse that holds failure data as two strings, one parsed
 * and one unparsed, plus a reference id. All three fields have plain getters and setters and start
 * null.
 */
package com.jaldara.mena.request.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class CyberSourceFailureData extends BaseRequestResponse
{

    private String parsedCsData;
    private String unparsedCsData;

    private String referenceID;



    public String getParsedCsData()
    {
        return parsedCsData;
    }

    public void setParsedCsData(String parsedCsData)
    {
        this.parsedCsData = parsedCsData;
    }

    public String getUnparsedCsData()
    {
        return unparsedCsData;
    }

    public void setUnparsedCsData(String unparsedCsData)
    {
        this.unparsedCsData = unparsedCsData;
    }

    public String getReferenceID()
    {
        return referenceID;
    }

    public void setReferenceID(String referenceID)
    {
        this.referenceID = referenceID;
    }
}
