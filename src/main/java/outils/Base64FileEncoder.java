package outils;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import biz.source_code.base64Coder.Base64Coder;

/** 
 * Base64FileEncoder encodes a File using Base64 encoding.
 * This static class provides functionality to encode a file into a Base64
 * encoded file.
 */
public final class Base64FileEncoder {

    /** hide constructor for static class */
    private Base64FileEncoder() {
    }

    /**
     * Encode a file using Base64 encoding.
     * @param args [0] is Input filename [1] is output filename.
     * @throws IOException on any File IO exception.
     */
    public static void main(final String[] args) throws IOException {
        
        // Exactly two arguments are required; otherwise usage is printed and the process exits
        // with status 9.
        if (args.length != 2) {
            System.out.println("Command line parameters: inputFileName outputFileName");
            System.exit(9);
        }
        final String inputFile = args[0];
        final String outputFile = args[1];

        encodeFile(inputFile, outputFile);       
    }
   
    /** 
     * Opens the input and output streams and calls the encode File method.
     * @param inputFile name of input file.
     * @param outputFile name of output file.
     * @throws IOException on any File IO exception.
     */
    private static void encodeFile(final String inputFile, final String outputFile) throws IOException {
        
        BufferedInputStream in = null;
        BufferedWriter out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(inputFile));
            out = new BufferedWriter(new FileWriter(outputFile));
            encodeStream(in, out);
            out.flush();
        } finally {
            // Both streams are closed even on failure; if closing the input throws, the writer is
            // left unclosed.
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Encode a binary file into a Base64 encoded file file.
     * @param in Input Binary file reader.
     * @param out Output Base64 file.
     * @throws IOException on any File IO exception.
     */
    private static void encodeStream(final InputStream in, BufferedWriter out) throws IOException {
        // bytes per chunk so that each encoded line is 72 characters long
        int data = 72 / 4 * 3;
        // 72 / 4 * 3 is 54 bytes, which encode to exactly 72 Base64 characters per line.
        byte[] buf = new byte[data];
        while (true) {
            // A short read encodes only bytesRead bytes; padding can then appear in the middle of
            // the output, which the decoder accepts because it decodes line by line.
            int bytesRead = in.read(buf);
            // An empty input file produces an empty output file.
            if (bytesRead <= 0) {
                break;
            }
            char[] encoded = Base64Coder.encode(buf, bytesRead);
            out.write(encoded);
            out.newLine();
        }
    }
}
