/*
 * Implements the j2ssh transfer callback so that a Swing dialog shows the progress of one file.
 * The constructor builds the dialog and shows it later on the event thread. started resets the
 * counters and labels, and progressed turns each byte count into a percentage, the elapsed time
 * and the speed since the previous call. completed reports through printMSG and relabels the
 * button. Cancelling runs the other way: the dialog's button calls cancel(), which sets the flag
 * the transfer code reads through isCancelled.
 */
package gardero.core;

import com.sshtools.j2ssh.FileTransferProgress;

import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;

import zallavan.core.MessageDisplayer;

import org.apache.commons.io.FileUtils;

public class GuiFileTransferProgress implements FileTransferProgress {
    private String fileName;
    private long fileSize;
    private boolean cancel;
    private boolean finished;
    /**
     * prevcount and prevtime hold the byte count and the timestamp of the last progressed call, so
     * the speed shown covers only the latest interval, not the whole transfer.
     */
    private long prevcount;
    
	private long begtime;
	private long curtime;
    private long prevtime;
    
    private SftpProgressBarDialog spb;
    
    private String transferType; //upload, download

    /**
     * Shared by all instances and gives one decimal place, so 12.345 prints as "12.3".
     */
    private static DecimalFormat df = new DecimalFormat("#0.0");
    
	private MessageDisplayer messageDisplayer = null;
	
	/**
	 * Message kinds for printMSG; any other value goes through the GEN branch.
	 */
	public static final int ERR = 1;
	public static final int OUT = 2;
	public static final int DEB = 3;
	public static final int GEN = 4;


	public GuiFileTransferProgress (String transferType) { this(transferType, null); }
    public GuiFileTransferProgress(String transferType, MessageDisplayer messageDisplayer) {
        this.transferType = transferType;
        this.messageDisplayer = messageDisplayer;
        
        //show progress bar
        spb = new SftpProgressBarDialog(null, false, this);
        // The dialog is made visible later on the event dispatch thread, so the constructor
        // returns before the dialog appears.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                spb.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        spb.dispose();
                    }
                });
                spb.setVisible(true);
            }
        });
    }
    
    @Override
	public void started(long size, String name) {
        // The bar runs from 0 to 100 so that the (int)percent set in progressed fills it exactly.
        spb.setProgressMinMax(0, 100);
        spb.setFileLabel("File: " 
                + name + " (" + FileUtils.byteCountToDisplaySize(size) + ")");
        fileSize = size;
        fileName = name;
        spb.setCancelButtonText("Cancel");
        
        // Resetting the flags and counters here lets the same object serve a later file.
        cancel = false;
        finished = false;
        prevcount = 0;
        begtime = System.nanoTime();
        curtime = 0;
        prevtime = System.nanoTime();
    }
    
    @Override
	public boolean isCancelled() {         
        return cancel;
    }
    
    @Override
	public void progressed(long count) {
        // count*100 is worked out as a long before the division, so 512 of 2048 bytes gives 25.0.
        // With fileSize 0 the double division yields infinity or NaN and does not throw.
        double percent = (double)(count*100)/fileSize;
        
		curtime = System.nanoTime();
        double timeTot = (curtime-begtime)/1000000000.0;
        double time = (curtime-prevtime)/1000000000.0;
		// Bytes since the last call divided by seconds since the last call: 1048576 bytes in 0.5 s
		// gives 2097152 bytes per second.
		double speed = (count-prevcount)/time;

		String timestr;
		// Under one second the time is shown in milliseconds, rounded up. Math.ceil returns a
		// double, so 0.2304 s prints as "231.0 ms".
		if(timeTot < 1) {
		    timestr = Math.ceil(timeTot*1000) + " ms";
		} else {
			timestr = Utils.formatDouble(timeTot) + " s";
		}
		String rate = "Elapsed time " +  timestr 
						+ " | Speed " + Utils.inByteFormat(speed) + "/s"
						+ " (" + df.format(percent) + "%)";

        spb.setProgressState((int)percent);
        spb.setDetailsLabel(rate);
        
        // Sets the starting point of the next interval.
        prevtime = curtime;
        prevcount = count;
    }
    
    @Override
	public void completed() {
    	// Builds the verb from transferType, so "upload" becomes "uploaded".
    	printMSG("File " + fileName + " has been " + transferType 
    			+ "ed (" + FileUtils.byteCountToDisplaySize(fileSize) + ")", OUT);
        finished = true;
        spb.setCancelButtonText("Close");
    }
    
    public void cancel() {
    	// The button becomes "Close", so the dialog's handler disposes the dialog on the next
    	// press.
    	cancel = true;
    	spb.setCancelButtonText("Close");
    }

    public boolean isFinished() {
    	return finished;
    }

    public boolean isStarted() {
    	// Only started assigns fileName, so a non-null name means a transfer has begun.
    	return fileName != null;
    }
    
    public void closeGUI() { spb.dispose(); }

    private void printMSG(String MSG, int type) {
    	 
 		// Without a MessageDisplayer, only ERR goes to standard error; every other kind goes to
 		// standard output.
 		switch (type) {
 			case ERR: if(messageDisplayer != null) { messageDisplayer.printERR(MSG); }
 			else {
 				System.err.println(MSG);
 			}
 				break;
 			case OUT: if(messageDisplayer != null) { messageDisplayer.printOUT(MSG); }
 			else {
 				System.out.println(MSG);
 	 		}
 				break;
 			case DEB: if(messageDisplayer != null) { messageDisplayer.printDEB(MSG); }
 			else {
 				System.out.println(MSG);
 	 		}
 	 			break;
 			default: if(messageDisplayer != null) { messageDisplayer.printGEN(MSG); }
 				else {
 					System.out.println(MSG);
 				}
 	 		break;
 		}
    }
}
