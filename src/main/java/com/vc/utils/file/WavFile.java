package com.vc.utils.file;

import java.io.IOException;
import java.io.RandomAccessFile;

public class WavFile {
    /**
     * Not used by the code shown here.
     */
    public static final int TEN_MB_IN_BYTES = 10 * 1024 * 1024;
    public static final short FORMAT_PCM = 1;
    public static final short FORMAT_ALAW = (short) 6;
    public static final short FORMAT_ULAW = (short) 7;

    private RandomAccessFile mFile;

    public WavFile(String path, short channels, int RecordSampleRate, short BitsPerSample) throws IOException {
        this(path, FORMAT_PCM, channels, RecordSampleRate, BitsPerSample);
    }

    /**
     * Writes a 44-byte canonical RIFF/WAVE header with zero sizes; close() fills in the sizes
     * afterwards.
     */
    public WavFile(String path, short audioFormat, short channels, int sampleRate, short bitsPerSample) throws IOException {
        mFile = null;//RandomAccessFile类（随机读取文件）
        // Open the file for reading and writing.
        try {
            mFile = new RandomAccessFile(path, "rw");//生成
            createHeader(audioFormat, channels, sampleRate, bitsPerSample);
        } catch (IOException E) {
            // Release and forget any system resources allocated to the
            // file before rethrowing the exception.
            if (mFile != null) {
                try {
                    mFile.close();
                } catch (IOException e2) {
                } finally {
                    mFile = null;
                }
            }
            throw E;
        }
    }

    //填写文件头
    private void createHeader(short audioFormat, short channels, int sampleRate, short bitsPerSample) throws IOException {
        // For example, 16000 Hz, 1 channel, 16 bits gives 32000 bytes per second and a block align
        // of 2.
        int byteRate = sampleRate * channels * bitsPerSample / 8;
        short blockAlign = (short) (channels * bitsPerSample / 8);

        // Truncating first ensures leftover data from an older file is not counted in the sizes.
        mFile.setLength(0);//给文件重新定义长度，如果文件长了去掉后边的，如果短补0
        mFile.writeBytes("RIFF");
        writeInt(mFile, 0); //ChunkSize
        mFile.writeBytes("WAVE");
        mFile.writeBytes("fmt ");
        writeInt(mFile, 16); //Subchunk1Size
        writeShort(mFile, audioFormat); //AudioFormat
        writeShort(mFile, channels); //NumChannels
        writeInt(mFile, sampleRate); //SampleRate
        writeInt(mFile, byteRate);// ByteRate
        writeShort(mFile, blockAlign);//BlockAlign
        writeShort(mFile, bitsPerSample);//BitsPerSample
        mFile.writeBytes("data");
        writeInt(mFile, 0); //Subchunk2Size
    }

    /**
     * Little-endian, as RIFF requires; write() keeps only the low 8 bits of each shifted value.
     */
    private void writeInt(RandomAccessFile mFile, int value) throws IOException {
        mFile.write(value >> 0);
        mFile.write(value >> 8);
        mFile.write(value >> 16);
        mFile.write(value >> 24);
    }

    private void writeShort(RandomAccessFile mFile, short value) throws IOException {
        mFile.write(value >> 0);
        mFile.write(value >> 8);
    }

    public void close() throws IOException {
        //写入文件长度
        // Write file size to the ChunkSize field in the header.
        try {
            // Data length is the file size minus the 44-byte header; ChunkSize is the file size
            // minus 8 for "RIFF" and the size field itself.
            long pos = mFile.getChannel().size() - 44;
            mFile.seek(4);//从头向后跳4
            // Casting to int limits the stored sizes to files under 2 GB.
            writeInt(mFile, (int) pos + 44 - 8);

            //写入数据长度
            // Write file size to the Subchunk2Size field in the header.
            mFile.seek(40);
            writeInt(mFile, (int) pos);
        } catch (IOException E) {
            E.printStackTrace();
        }
        mFile.close();
    }

    /**
     * The caller supplies the data length in bytes instead of deriving it from the file size.
     */
    public void close(int pos) throws IOException {
        try {
            mFile.seek(4); //ChunkSize
            writeInt(mFile, pos + 44 - 8);
            // Write file size to the Subchunk2Size field in the header.
            mFile.seek(40);
            writeInt(mFile, pos);
        } catch (IOException E) {
            E.printStackTrace();
        }
        mFile.close();
    }

    /**
     * Opens an existing file positioned after the 44-byte header, so read() returns sample data
     * only; the header is never validated.
     */
    public WavFile(String name) throws IOException {
        mFile = null;//RandomAccessFile类（随机读取文件）
        // Open the file for reading and writing.
        try {
            mFile = new RandomAccessFile(name, "rw");//生成
            mFile.seek(44);
        } catch (IOException E) {
            // Release and forget any system resources allocated to the
            // file before rethrowing the exception.
            if (mFile != null) {
                try {
                    mFile.close();
                } catch (IOException e2) {
                } finally {
                    mFile = null;
                }
            }
            throw E;
        }
    }

    public int read(byte[] buffer, int readOffset, int needToRead) throws IOException {
        return mFile.read(buffer, readOffset, needToRead);
    }

    //写wav文件
    public void write(byte[] mBuffer, int i, int readSize) throws IOException {
        mFile.write(mBuffer, i, readSize);
    }

}
