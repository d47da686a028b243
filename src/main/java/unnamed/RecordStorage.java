package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Saves and loads one record per store name. Subclasses define the byte layout in writeState and
 * readState.
 */
public abstract class RecordStorage {

	private String recordName;
	private int recordId;
	
	public final void setRecordName(String recordName) {
		this.recordName = recordName;
	}
	
	public abstract void writeState(DataOutputStream out) 
			throws IOException;
	public abstract void readState(DataInputStream in)
			throws IOException;
	
	/**
	 * Reads the first record the enumeration returns and keeps its id for the next save. A missing
	 * store or any other error comes out unchecked.
	 */
	public final void load() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(recordName , false);

			// ambil id
			recordId = rs.enumerateRecords(null, null, true).nextRecordId();

			// baca record ke byte array
			byte[] recordData = rs.getRecord(recordId);
			// The store is closed before parsing; readState works only on the fetched bytes.
			rs.closeRecordStore();

			
			// menjadikan inputstream
			ByteArrayInputStream baInput = new ByteArrayInputStream(recordData);
			DataInputStream input = new DataInputStream(baInput);			
			
			readState(input);
			
			input.close();
			baInput.close();

		} catch (Throwable e) {
			// The store is closed before the error goes on; closing it twice throws and is ignored.
			try { if (rs != null) rs.closeRecordStore(); } catch (Exception x) {}
			throw sneakyThrow(e);
		}
		
		
	}
	
	public final void save() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(recordName , true);
			
			// menjadikan outputstream
			ByteArrayOutputStream baOutput = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(baOutput);			

			writeState(output);
			
			// DataOutputStream writes straight to the byte stream, so the bytes are complete
			// before flush.
			byte[] recordData = baOutput.toByteArray();
			
			output.flush();
			output.close();
			baOutput.close();

			// simpan byte values
			try {
				// recordId stays 0 until load or a first add. Since record ids start at 1,
				// setRecord then fails and a new record is added, keeping its id.
				rs.setRecord(recordId, recordData, 0, recordData.length);
				System.out.println("Meng-update nama di handset");
			} catch (InvalidRecordIDException e) {
				recordId = rs.addRecord(recordData, 0, recordData.length);
				System.out.println("Buat nama yang baru");
			}
			
			rs.closeRecordStore();
			
		} catch (Throwable e) {
			// The store is closed before the error goes on; closing it twice throws and is ignored.
			try { if (rs != null) rs.closeRecordStore(); } catch (Exception x) {}
			throw sneakyThrow(e);
		}
	}

	// rethrows any exception without wrapping or declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
		throw (T) e;
	}
}
