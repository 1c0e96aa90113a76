/*
 * Lists the known paper sizes and accepts the current page layout.
 */
package se.pelrabex.mt.measurement;

import java.util.List;

public interface PaperSizeService {

	List<PaperSize> getSizes();

	void setCurrentLayout(PaperLayout layout);
}
