package se.pelrabex.mt.measurement.impl;

import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import se.pelrabex.mt.measurement.PaperLayout;
import se.pelrabex.mt.measurement.PaperSize;
import se.pelrabex.mt.measurement.PaperSizeService;
import se.pelrabex.mt.measurement.Unit;

/** The paper sizes the program knows (ISO A3-A5, US Letter and Legal, in mm); registers itself at start. */
public class PaperSizeServiceImpl implements PaperSizeService, BundleActivator {

	private static final List<PaperSize> SIZES = List.of(new DefaultPaperSize("A3", 297, 420, Unit.MM),
			new DefaultPaperSize("A4", 210, 297, Unit.MM), new DefaultPaperSize("A5", 148, 210, Unit.MM),
			new DefaultPaperSize("Letter", 215.9f, 279.4f, Unit.MM), new DefaultPaperSize("Legal", 215.9f, 355.6f, Unit.MM));

	public List<PaperSize> getSizes() {
		return SIZES;
	}

	/** Nothing here reads the layout back. */
	public void setCurrentLayout(PaperLayout layout) {
	}

	@Override
	public void start(BundleContext context) {
		context.registerService(PaperSizeService.class, this, null);
	}

	@Override
	public void stop(BundleContext context) {
	}
}
