// Stand-in for the native reading engine (libxekdpkmercepub): the TXT cleaner finds no bad data
// and copies the file as it is.
package enginestub;

import com.galvovex.txtkit.TXTBadDataProcess;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TXTBadDataProcess.class, isInAndroidSdk = false)
public class ShadowTXTBadDataProcess {
	@Implementation
	protected boolean nativeSkipBadData(String inFile, String outFile, int mode) {
		try {
			Files.copy(new File(inFile).toPath(), new File(outFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}
}
