package com.raltero.magicarmobile.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Locale;

/** The device's geocoding service: it names the place that it is asked about, after the country. */
@Implements(Geocoder.class)
public class Places
{
	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
	{
		Address address = new Address(Locale.KOREAN);
		address.setAddressLine(0, "대한민국 " + latitude + " " + longitude);
		return List.of(address);
	}
}
