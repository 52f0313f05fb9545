// Stand-in for zbar's ImageScanner: decodes the grey plane of a frame with ZXing (QR codes and barcodes).
package net.sourceforge.zbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ImageScanner {
	private final MultiFormatReader reader = new MultiFormatReader();
	private SymbolSet results = new SymbolSet(Collections.<Symbol> emptyList());

	public ImageScanner() {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
	}

	/** ZXing scans every line, so the densities zbar takes here change nothing. */
	public void setConfig(int symbology, int config, int value) {
	}

	/** Returns the number of codes found (0 or 1); getResults() holds them. */
	public int scanImage(Image image) {
		// zbar's scanImage reports every symbol it finds in the frame, but this one keeps at most
		// the single result ZXing's reader returns.
		ArrayList<Symbol> found = new ArrayList<Symbol>();
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height, 0, 0,
					image.width, image.height, false);
			Result r = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			found.add(new Symbol(type(r), r.getText()));
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			reader.reset();
		}
		results = new SymbolSet(found);
		return found.size();
	}

	public SymbolSet getResults() {
		return results;
	}

	/**
	 * Data Matrix and Aztec codes, which zbar does not read, are decoded here too and come back as
	 * Symbol.NONE.
	 */
	private static int type(Result r) {
		switch (r.getBarcodeFormat()) {
		case QR_CODE:
			return Symbol.QRCODE;
		case EAN_13:
			return Symbol.EAN13;
		case EAN_8:
			return Symbol.EAN8;
		case UPC_A:
			return Symbol.UPCA;
		case UPC_E:
			return Symbol.UPCE;
		case CODE_128:
			return Symbol.CODE128;
		case CODE_39:
			return Symbol.CODE39;
		case CODE_93:
			return Symbol.CODE93;
		case CODABAR:
			return Symbol.CODABAR;
		case ITF:
			return Symbol.I25;
		case PDF_417:
			return Symbol.PDF417;
		case RSS_14:
			return Symbol.DATABAR;
		case RSS_EXPANDED:
			return Symbol.DATABAR_EXP;
		default:
			return Symbol.NONE;
		}
	}
}
