/*
 * Parses a small region XML through XmlParserHandler using the JDK's SAX parser, and checks the
 * tree it builds. Each province holds its cities and each city holds its districts, with names and
 * zipcodes taken from attributes in document order. Plain JUnit is used here, without Robolectric.
 */
package com.welvonor.eopen.service;

import static org.junit.Assert.assertEquals;

import com.welvonor.eopen.model.CityModel;
import com.welvonor.eopen.model.ProvinceModel;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/** The region XML as the address and bank screens parse it: provinces, their cities, their districts. */
public class XmlParserHandlerTest {

    /**
     * The second province has two cities, so a district filed under the wrong city would fail the
     * count or zipcode checks. The first city has two districts, so the index and order of
     * districts are also checked.
     */
    private static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root>"
            + "<province name=\"北京市\"><city name=\"北京市\">"
            + "<district name=\"东城区\" zipcode=\"100010\"/><district name=\"朝阳区\" zipcode=\"100020\"/>"
            + "</city></province>"
            + "<province name=\"浙江省\"><city name=\"杭州市\"><district name=\"西湖区\" zipcode=\"310013\"/></city>"
            + "<city name=\"宁波市\"><district name=\"海曙区\" zipcode=\"315000\"/></city></province>"
            + "</root>";

    @Test
    public void eachDistrictLandsUnderItsCityAndEachCityUnderItsProvince() throws Exception {
        SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
        XmlParserHandler handler = new XmlParserHandler();
        // The bytes are encoded as UTF-8 to match the declared encoding, so the parser reads the
        // Chinese names as written.
        parser.parse(new ByteArrayInputStream(XML.getBytes("UTF-8")), handler);

        List<ProvinceModel> provinces = handler.getDataList();
        assertEquals(2, provinces.size());
        assertEquals("北京市", provinces.get(0).getName());
        assertEquals(2, provinces.get(0).getCityList().get(0).getDistrictList().size());
        // The zipcode of the second district is checked, not the first, which shows districts keep
        // their document order.
        assertEquals("100020", provinces.get(0).getCityList().get(0).getDistrictList().get(1).getZipcode());

        List<CityModel> zhejiang = provinces.get(1).getCityList();
        assertEquals("杭州市", zhejiang.get(0).getName());
        assertEquals("西湖区", zhejiang.get(0).getDistrictList().get(0).getName());
        assertEquals("宁波市", zhejiang.get(1).getName());
        assertEquals("315000", zhejiang.get(1).getDistrictList().get(0).getZipcode());
        // Ningbo's single district shows Hangzhou's district was not carried over into the next
        // city's list.
        assertEquals(1, zhejiang.get(1).getDistrictList().size());
    }
}
