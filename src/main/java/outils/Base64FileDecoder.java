package outils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import biz.source_code.base64Coder.Base64Coder;

/** 
 * Base64FileDecoder decodes a Base64 encoded File.
 * This static class provides functionality to decode a Base64 encoded 
 * file into another file.
 */
public final class Base64FileDecoder {

    /** hide constructor for static class */
    private Base64FileDecoder() {
    }
    
    /**
     * Decode a Base64 encoded file into another file.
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

        decodeFile(inputFile, outputFile);
    }

    /** 
     * Opens the input and output streams and calls the decodeStream
     * method to decode a Base64 file.
     * @param inputFile name of input file.
     * @param outputFile name of output file.
     * @throws IOException on any File IO exception.
     */
    private static void decodeFile(final String inputFile, final String outputFile) throws IOException {
        BufferedReader in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedReader(new FileReader(inputFile));
            out = new BufferedOutputStream(new FileOutputStream(outputFile));
            decodeStream(in, out);
            out.flush();
        } finally {
            // Both streams are closed even on failure; if closing the reader throws, the writer is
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
     * Decode a Base64 encoded file into another file.
     * @param in Input Base64 file reader.
     * @param out Output binary file.
     * @throws IOException on any File IO exception.
     */
    private static void decodeStream(final BufferedReader in, OutputStream out) throws IOException {
        while (true) {
            String s = in.readLine();
            if (s == null) break;
            // Each line is decoded on its own, so every line must hold a complete Base64 group;
            // the decoded bytes are concatenated.
            byte[] buf = Base64Coder.decode(s);
            out.write(buf);
        }
    }
}
