package com.melnoto.tags;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.tagext.TagSupport;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.domain.DeviceMetaData;
import com.melnoto.support.WebAppContext;

public class B13ScratchTagTest {
	static void run(TagSupport t) {
		TagHarness h = new TagHarness();
		h.attach(t);
		try { t.doStartTag(); t.doEndTag(); System.out.println("### " + t.getClass().getSimpleName() + " OK " + h.output().length()); }
		catch (Throwable e) { System.out.println("### " + t.getClass().getSimpleName() + " EXC " + e); Throwable c = e; while (c.getCause() != null) c = c.getCause(); System.out.println("    cause " + c); for (StackTraceElement el : e.getStackTrace()) if (el.getClassName().startsWith("com.melnoto")) System.out.println("      at " + el); }
	}
	@Test
	public void all() throws Exception {
		File out = TagHarness.useScratchWebapp();
		JdbcTemplate j = WebAppContext.jdbc();
		j.update("DELETE FROM devices WHERE DeviceHostName LIKE 'b13-scr-%'");
		j.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire, LastCollectTime) VALUES ('b13-scr-linux', '127.0.0.1', 'Linux', 1, 0, 1)");
		int id = j.queryForInt("SELECT DeviceId FROM devices WHERE DeviceHostName = 'b13-scr-linux'");
		List devs = new ArrayList(); devs.add(DeviceMetaData.getDevice(id));
		AssetInfoTag a = new AssetInfoTag(); a.setDeviceId(id); run(a);
		ConsoleEventsTableTag e = new ConsoleEventsTableTag(); e.setDevices(devs); e.setLimit(50); run(e);
		ConsoleForecastTableTag f = new ConsoleForecastTableTag(); f.setDevices(devs); run(f);
		PioneerConsoleForecastTableTag pf = new PioneerConsoleForecastTableTag(); pf.setDevices(devs); run(pf);
		UsageByOsTag u = new UsageByOsTag(); u.setDevices(new ArrayList(devs)); u.setUnits("GB"); run(u);
		for (int r = 0; r < 4; r++) { SystemUptimeBarChartTag s = new SystemUptimeBarChartTag(); s.setDevices(devs); s.setTimeRangeIndex(r); run(s); }
		for (int r = 0; r < 4; r++) { DNSUptimeBarChartTag s = new DNSUptimeBarChartTag(); s.setDevices(devs); s.setTimeRangeIndex(r); run(s); }
		HostBarChartTag hb = new HostBarChartTag(); hb.setRedNum(1); hb.setGreenNum(2); hb.setOrangeNum(0); run(hb);
		j.update("DELETE FROM devices WHERE DeviceHostName LIKE 'b13-scr-%'");
		TagHarness.restoreWebapp(out);
	}
}
