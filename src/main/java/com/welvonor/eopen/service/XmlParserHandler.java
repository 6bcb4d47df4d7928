/*
 * A SAX handler that builds the province list as parse events arrive. startElement creates a
 * province or a city and adds each district straight to the open city. endElement attaches the
 * finished city to its province and the finished province to the list, then clears each one. Read
 * getDataList after the parse; startDocument begins a new list, so a second parse does not add to
 * the old result.
 */
package com.welvonor.eopen.service;

import com.welvonor.eopen.model.CityModel;
import com.welvonor.eopen.model.DistrictModel;
import com.welvonor.eopen.model.ProvinceModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the province, city and district XML:
 * {@code <root><province name=".."><city name=".."><district name=".." zipcode=".."/>}
 * into ProvinceModels with their cities and districts, in document order.
 */
public class XmlParserHandler extends DefaultHandler {

	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();

	/**
	 * The province and city being read; null outside their elements.
	 */
	private ProvinceModel provinceModel;
	private CityModel cityModel;

	public List<ProvinceModel> getDataList() {
		return provinceList;
	}

	@Override
	public void startDocument() throws SAXException {
		provinceList = new ArrayList<ProvinceModel>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		String name = elementName(localName, qName);
		if (name.equals("province")) {
			provinceModel = new ProvinceModel();
			provinceModel.setName(attributes.getValue("name"));
			provinceModel.setCityList(new ArrayList<CityModel>());
		} else if (name.equals("city")) {
			cityModel = new CityModel();
			cityModel.setName(attributes.getValue("name"));
			cityModel.setDistrictList(new ArrayList<DistrictModel>());
		} else if (name.equals("district")) {
			DistrictModel districtModel = new DistrictModel();
			districtModel.setName(attributes.getValue("name"));
			districtModel.setZipcode(attributes.getValue("zipcode"));
			// A district outside any city is dropped.
			if (cityModel != null) {
				cityModel.getDistrictList().add(districtModel);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String name = elementName(localName, qName);
		if (name.equals("city")) {
			// A city outside any province is dropped; cityModel is cleared either way, so no later
			// district can land in it.
			if (provinceModel != null && cityModel != null) {
				provinceModel.getCityList().add(cityModel);
			}
			cityModel = null;
		} else if (name.equals("province")) {
			if (provinceModel != null) {
				provinceList.add(provinceModel);
			}
			provinceModel = null;
		}
	}

	private static String elementName(String localName, String qName) {
		// Parsers without namespace support may leave localName empty and give the element name
		// only in qName.
		return localName == null || localName.length() == 0 ? qName : localName;
	}
}
