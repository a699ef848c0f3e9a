/*
 * Password-protects one file in place, and from the command line toggles a file between its two
 * states. The output is a header made of the marker constant and the 32-character hex MD5 of the
 * password, followed by the content. Every byte of header and content is stored as bitwise-not
 * plus 8. encrypt and decrypt write a temporary file in the same folder, delete the original and
 * rename the temporary file onto its path.
 */
package com.lorbevel.crystalclean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileCrypt {
    private static final String INITIAL_ENCRYPTED_MESSAGE="lorbevel.filecrypt.";
    private File file;
    private String fileName;
    public static void main(String[] args) {
        if(args.length!=2){
            System.err.println("Usage:\n\tjava FileCrypt < file> password");
            System.exit(-1);
        }
        FileCrypt fc=new FileCrypt(new File(args[0]));
        if(fc.isDecrypted()) fc.encrypt(args[1]);
        else fc.decrypt(args[1]);

    }
    public FileCrypt(File file){
        this.file=file;
        this.fileName=file.getName();
    }

    public boolean isEncrypted(){
        // A file shorter than the marker plus the 32 hash characters cannot hold a header, so it
        // is reported as not encrypted without being opened.
        if(file.length()<INITIAL_ENCRYPTED_MESSAGE.length()+32) return false;
        try{
            BufferedInputStream in=new BufferedInputStream(new FileInputStream(file));
            String s="";
            for(int i=1;i<=INITIAL_ENCRYPTED_MESSAGE.length();i++){
                // Reverses the write transform. The character a (97) was written as the low byte
                // of ~97+8 = -90, which is 166. Reading gives 166-8 = 158, then ~158 = -159, and
                // the byte cast wraps that back to 97.
                s+=(char)(byte)(~(in.read()-8));
            }
            in.close();
            return s.equals(INITIAL_ENCRYPTED_MESSAGE);
        }catch (IOException e){
            throw new RuntimeException("Error Occured !");
        }
    }

    public boolean isDecrypted(){
        return !isEncrypted();
    }

    public void encrypt(String password){
        if(isEncrypted()) throw new RuntimeException("File already encrypted !");
        try(BufferedInputStream in=new BufferedInputStream(new FileInputStream(file));
            BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(file.getAbsoluteFile().getParent()+"/encrypted.dat"))){
            String md5Hash=getMD5Hash(password);
            long size=file.length();
            for(int i=0;i<INITIAL_ENCRYPTED_MESSAGE.length();i++) out.write(~INITIAL_ENCRYPTED_MESSAGE.charAt(i)+8);
            for(int i=0;i<md5Hash.length();i++) out.write(~md5Hash.charAt(i)+8);
            for(long i=1;i<=size;i++){
                System.out.printf("\r%20s",(100*i)/file.length()+" %");
                out.write(~(in.read())+8);
            }
            System.out.println();
            in.close();
            out.close();
            // Both streams are closed before the delete and rename, so the temporary file is fully
            // flushed and no open handle holds either file.
            file.delete();

            if(!new File(file.getAbsoluteFile().getParent() + "/encrypted.dat").renameTo(file)) throw new IOException("Rename failed");
        }catch (IOException e){
            System.err.println("Error Occured !");
            e.printStackTrace();
            throw new RuntimeException("Error Occured !");
        }
    }
    public void decrypt(String password){
        if(isDecrypted()) throw new RuntimeException("File already decrypted !");
        try(BufferedInputStream in=new BufferedInputStream(new FileInputStream(file))){
            String md5Hash=getMD5Hash(password);
            for(int i=0;i<INITIAL_ENCRYPTED_MESSAGE.length();i++) in.read();
            String s="";
            for(int i=1;i<=md5Hash.length();i++) s+=(char)(byte)(~(in.read()-8));
            // A wrong password throws here, before decrypted.dat is created, so the encrypted file
            // is left as it was.
            if(!s.equals(md5Hash)) throw new RuntimeException("Incorrect Password !");
            BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(file.getAbsoluteFile().getParent()+"/decrypted.dat"));
            long size=file.length();
            // Counting starts after the header, so the output is header-length bytes shorter than
            // the input, and the progress shown begins above 0%.
            for(long i=INITIAL_ENCRYPTED_MESSAGE.length()+md5Hash.length();i<size;i++){
                System.out.printf("\r%20s",(100*i)/file.length()+" %");
                out.write(~(in.read()-8));
            }
            System.out.println();
            in.close();
            out.close();
            file.delete();

            if(!new File(file.getAbsoluteFile().getParent() + "/decrypted.dat").renameTo(file)) throw new IOException("Rename failed");
        }catch (IOException e){
            System.err.println("Error Occured !");
            e.printStackTrace();
            throw new RuntimeException("Error Occured !");
        }
    }

    private static String getMD5Hash(String s){
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            byte[] b = m.digest(s.getBytes());
            StringBuffer hexString = new StringBuffer();
            for (int i=0;i<b.length;i++) {
                // Adding 0x100 forces three hex digits, so substring(1,3) keeps both digits of
                // every byte: 0x0A gives 10a, which is kept as 0a. Sixteen bytes yield the 32
                // characters that the header length check relies on.
                hexString.append(Integer.toHexString(0x0100 + (b[i] & 0x00FF)).substring(1,3));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
