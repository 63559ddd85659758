package com.brireria.memo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import host.standin.HostRunner;
import org.robolectric.RuntimeEnvironment;

import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;

@RunWith(HostRunner.class)
public class AccSettingTest {

	@Test
	public void accountSettingIsSavedAndReadBackFromTheAppDatabase() {
		AccSetting setting = new AccSetting("someone@example");
		setting.memoFolder = 4711;
		AccSettingHelper.saveSetting(RuntimeEnvironment.getApplication(), setting);

		AccSetting read = AccSettingHelper.getSetting(RuntimeEnvironment.getApplication(), "someone@example");
		assertEquals(4711, read.memoFolder);
	}
}
