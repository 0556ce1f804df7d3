package model.zip;

// TODO(skeleton): issue 6 fills this class.
public class Zip {
    public Zip(Dec_EncFileNames_TblMdl.ZipCndtt[] cndtts) {}

    public void makeZipArchive() {}
}
