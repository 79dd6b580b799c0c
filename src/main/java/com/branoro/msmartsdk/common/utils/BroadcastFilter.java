/*
 * Keeps filter rules, keyed by one of four rule names, and applies them to a list of DataDevice
 * objects. addRules builds a map from each rule name to its list of accepted values. filterResults
 * keeps a device if any rule matches it, so the rules combine as a logical OR. getFilterMap hands
 * out the live map, so changes made to it affect later filtering.
 */
package com.branoro.msmartsdk.common.utils;

import com.branoro.msmartsdk.common.datas.DataDevice;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BroadcastFilter
{
    public static final String FILTER_ALL = "ALL";
    public static final String FILTER_DID = "DID";
    public static final String FILTER_SN = "SN";
    public static final String FILTER_SSID = "SSID";
    public static final String NO_VALUE = "";
    private HashMap<String, List<String>> filterMap = new HashMap();

    public BroadcastFilter()
    {
        super();
    }

    public void addRules(String rules, String value)
    {
        // Any rule name other than the four constants is logged and rejected with
        // InvalidParameterException; a null rules argument throws NullPointerException at this
        // equals call.
        if(rules.equals(FILTER_DID) || rules.equals(FILTER_SSID) || rules.equals(FILTER_ALL) || rules.equals(FILTER_SN))
            LogUtils.d((new StringBuilder("put rules : rules = ")).append(rules).append("  value = ").append(value).toString());
        else
        {
            LogUtils.e("action is invalid");
            throw new InvalidParameterException((new StringBuilder("addRules failed : rules or value is invalid")).toString());
        }
        if(rules.equals(FILTER_ALL))
        {
            // The ALL rule stores an empty list and ignores value, because only its presence
            // matters to filterResults.
            if(!filterMap.containsKey(rules))
            {
                List list = new ArrayList();
                filterMap.put(rules, list);
            }
        }
        else
        if(filterMap.containsKey(rules))
        {
            // Each value is kept once per rule; adding the same DID twice leaves one entry.
            if(!((List)filterMap.get(rules)).contains(value))
                ((List)filterMap.get(rules)).add(value);
        } else
        {
            List list = new ArrayList();
            list.add(value);
            filterMap.put(rules, list);
        }
    }

    public List<DataDevice> filterResults(List<DataDevice> datadevices)
    {
        Object obj;
        // Null input gives null, and with no rules the same list object is returned, not a copy.
        if(datadevices == null)
            obj = null;
        else
        if(filterMap.isEmpty())
        {
            obj = datadevices;
        } else
        {
            obj = new ArrayList();
            List list = datadevices;
            int i = 0;
            int j = list.size();
            // Each device is checked against all rules before the next one, so the output keeps
            // the input order.
            do
            {
                if(i >= j)
                    break;
                DataDevice dataDevice = (DataDevice)list.get(i);
                Iterator iterator = filterMap.keySet().iterator();
                do
                {
                    if(!iterator.hasNext())
                        break;
                    String key = (String)iterator.next();
                    // A rule adds the device when any of its values matches: DID against
                    // getDecDeviceId and SN against getSN exactly, SSID against getSSID ignoring
                    // case. The contains check keeps a device that matches several rules from
                    // appearing twice.
                    if(key.equals(FILTER_DID))
                    {
                        Iterator iterator2 = ((List)filterMap.get(key)).iterator();
                        do
                        {
                            if(!iterator2.hasNext())
                                break;
                            String did = (String)iterator2.next();
                            if(did.equals(dataDevice.getDecDeviceId()) && !((List) (obj)).contains(dataDevice))
                                ((List) (obj)).add(dataDevice);
                        } while(true);
                        continue;
                    }
                    if(key.equals(FILTER_SSID))
                    {
                        Iterator iterator1 = ((List)filterMap.get(key)).iterator();
                        do
                        {
                            if(!iterator1.hasNext())
                                break;
                            String ssid = (String)iterator1.next();
                            // Example: with DID {"12"} and SSID {"home"}, a device with id "99"
                            // and SSID "HOME" is kept through the SSID rule.
                            if(ssid.equalsIgnoreCase(dataDevice.getSSID()) && !((List) (obj)).contains(dataDevice))
                                ((List) (obj)).add(dataDevice);
                        } while(true);
                        continue;
                    }
                    // Any key other than DID, SSID and SN, which through addRules can only be ALL,
                    // keeps every device; with rules ALL and DID {"12"}, a device with id "99" is
                    // still kept.
                    if(!key.equals(FILTER_SN))
                    {
                        if(!((List) (obj)).contains(dataDevice))
                            ((List) (obj)).add(dataDevice);
                    } else
                    {
                        Iterator iterator3 = ((List)filterMap.get(key)).iterator();
                        do
                        {
                            if(!iterator3.hasNext())
                                break;
                            String sn = (String)iterator3.next();
                            if(sn.equals(dataDevice.getSN()) && !((List) (obj)).contains(dataDevice))
                                ((List) (obj)).add(dataDevice);
                        } while(true);
                    }
                } while(true);
                i++;
            } while(true);
        }
        return ((List) (obj));
    }

    public HashMap<String, List<String>> getFilterMap()
    {
        return filterMap;
    }
}
