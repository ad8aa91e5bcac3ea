package garsano.simulator.common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps a history of application executions in a file.
 */
public class AppExecutionWriter {
  
  private final File _file;
  private final long _intervalToIgnore;
  private final int _maxRecords;
  
  /**
   * Creates writer.
   * @param file File to store the records in.
   * @param intervalToIgnore Interval (ms) for new records ignoring. 
   * @param maxRecords Max records count in file.
   */
  public AppExecutionWriter(File file, long intervalToIgnore, int maxRecords) {
    _file = file;
    _intervalToIgnore = intervalToIgnore;
    _maxRecords = maxRecords;
  }
  
  /**
   * Provides some first records from file. These are the earliest records.
   * @param maxCount Max records count to provide. 
   * @return the first records. 
   */
  public List<Long> getFirstRecords(int maxCount) {
    return readRecords(maxCount);
  }
  
  /**
   * Removes the first records and shifts other file content up.
   * @param count Records count to remove. 
   */
  public void removeFirstRecords(int count) {
    List<Long> records = readRecords(Integer.MAX_VALUE);
    // A count larger than the number of records just empties the file.
    for (int i = 0; i < count && !records.isEmpty(); i++) {
      records.remove(0);
    }
    writeRecords(records);
  }
  
  /**
   * Adds record (timepoint). Does not add record if its interval is small. Does nothing if file max records exceeded.
   * @param time Record value (ms). 
   */
  public void addRecord(long time) {
    long last = readLastRecord();
    // A time within _intervalToIgnore of the last stored record is dropped. Once _maxRecords is
    // reached, new records are dropped rather than replacing old ones.
    if (last == -1 || _intervalToIgnore + last < time) {
      List<Long> records = readRecords(Integer.MAX_VALUE);
      if (records.size() < _maxRecords) {
        records.add(time);
        writeRecords(records);
      }
    }
  }

  private long readLastRecord() {
    long res = -1;
    if (_file.exists() && _file.isFile()) {
      long length = _file.length();
      if (length >= 8) {
        // Rounded down to a multiple of 8 so a trailing partial record is ignored; a 21-byte file
        // reads the long at bytes 8 to 15.
        long adr = (length - 8) / 8 * 8;
        DataInputStream in = null;
        try {
          in = new DataInputStream(new FileInputStream(_file));
          in.skip(adr);
          long n = in.readLong();
          if (n > 0) {
            res = n;
          }
        } catch (Exception e) {
        } finally {
          if (in != null) {
            try {
              in.close();
            } catch (Exception e) {
            }
          }
        }
      }
    }
    return res;
  }
  
  private List<Long> readRecords(int maxCount) {
    List<Long> res = new LinkedList<Long>();
    if (_file.exists() && _file.isFile()) {
      DataInputStream in = null;
      try {
        in = new DataInputStream(new FileInputStream(_file));
        int count = 0;
        // reads until the end of the file; non-positive values are skipped
        for (;;) {
          // The loop ends on the EOFException from readLong, which is caught below.
          long n = in.readLong();
          if (n > 0) {
            res.add(n);
            count++;
            if (count >= maxCount) {
              break;
            }
          }
        }
      } catch (Exception e) {
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (Exception e) {
          }
        }
      }
    }
    return res;
  }

  private void writeRecords(List<Long> records) {
    DataOutputStream out = null;
    try {
      // Rewrites the whole file each time.
      out = new DataOutputStream(new FileOutputStream(_file));
      for (long v : records) {
        out.writeLong(v);
      }
    } catch (Exception e) {
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (Exception e) {
        }
      }
    }
  }
}
