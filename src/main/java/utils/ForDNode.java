/*
 * Models one file or folder as a node in a Swing tree, keyed by its path relative to the input
 * root folder set in the properties. That relative path drives ordering through compareTo, drives
 * equality, and is the input to the Base64 name built by setB64Name. The extension filter reads
 * its list from the same properties, so changing the settings changes the result without touching
 * the node. setB64Name must run before a node is sorted with B64NameSort, because that comparator
 * reads the stored name directly.
 */
package utils;

import java.io.File;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import resources.Consts;

import utils.props.PropsZC;

import view.ImageIconMaker;
import view.userMsg.Msg;

public class ForDNode extends DefaultMutableTreeNode implements Comparable<ForDNode>
{
	protected File fORd;
	private boolean isClearDateGtEncDate, isSetInFilesToEncDlg;
	private String b64Name;

	public static final Icon dirIcon = ImageIconMaker.makeImageIcon("folderNotChosen.png", 16, 13);
	public static final Icon chosenDirIcon   = ImageIconMaker.makeImageIcon("folderIconYellow.png", 30, 21);
	public static final Icon dirChecked   = ImageIconMaker.makeImageIcon("folderCheckIconYellow.png", 31, 21);
	public static final Icon aFileChecked = ImageIconMaker.makeImageIcon("checkClear.gif", 16, 14);
	public static final Icon aFileNotChosenChecked = ImageIconMaker.makeImageIcon("checkOrangeFillBlackShadow.png", 17, 17);

	protected ForDNode(File f){
		super();
		
		fORd = f;
	}

	public String getB64Name() { return b64Name; }
	
	@Override
	public String toString() { return fORd.getName(); }

    /**
     * Element 1 of the tree path is the child just below the root, so this node must sit inside a
     * TopLevel branch; a node at the root throws ArrayIndexOutOfBoundsException.
     */
    public boolean isTopLevelIncluded(){ return ((TopLevel) getPath()[1]).isTopLevelIncluded_WithFileExt(); }

    /**
     * The setting is "*all extensions*", an empty string, or a colon-separated list matched
     * case-insensitively; for example, with "txt:noFileExt" a file named README has extension ""
     * and matches the second entry.
     */
    public boolean isFileExtensionIncluded() {
        String incl= PropsZC.getProps().getExtensionsIncluded();
        if ( "*all extensions*".equals(incl)) { return true;}

        if ( incl.length()< 1) return false;         // No extensions means don't include any files, so can shortcircuit logic

        String [] exts= incl.split(":");
        for ( String anExt : exts) {

            String fileExt= extension();
            if ( fileExt.equalsIgnoreCase( anExt)) {
                return true;
            }

            if (anExt.equals("noFileExt") && fileExt.length()==0) return true;
        }
        return false;
    }


    public String getPathFromEncRoot() {

		// Root dir setting ends in a terminating '/', which is dropped here
		String rootDir= PropsZC.getProps().getDirInputRoot().substring(0, PropsZC.getProps().getDirInputRoot().length() - 1);
		// Backslashes become '/' so Windows paths compare with the root setting; for example, root
		// "C:/data/" and file C:\data\a\b.txt give "a/b.txt".
		String absPath= fORd.getAbsolutePath().replaceAll("\\\\", "/");

		// This case is reached only for the root folder itself, whose path has nothing after the
		// root prefix.
		if (absPath.equalsIgnoreCase( rootDir)){
			Msg.error("Getting path from Root Folder ("+ rootDir+ ") to itself."+ Consts.NL+ Consts.NL+
			          "Return empty string; dunno why our logic allowed this."+ Consts.NL+ Consts.NL+
			          "Shouldn't effect processing but please send us a note!"+ Consts.NL+ Consts.NL+
					"Returning ' '", "DoCrypt Logic Error");
			return " ";  // Return dummy path
		}

		// Skips the root dir including its terminating '/'
		return absPath.substring( PropsZC.getProps().getDirInputRoot().length());
	}

	public File fORd() { return fORd; }

	public String extension() {
		// An index of 0 is rejected, so ".bashrc" has no extension; "a.tar.gz" gives "gz".
		int idx= fORd.getName().lastIndexOf( '.');
		if ( idx > 0)
			return fORd.getName().substring( idx+ 1);
		return "";
	}

	public boolean isClearDtGtEnc()     {return isClearDateGtEncDate;}
	public boolean isSetInFilesToEncDlg() {return isSetInFilesToEncDlg;}
		
	public void setClearDtGtEnc( boolean b) 		{isClearDateGtEncDate= b;}
	public void setInFilesToBeEncDlg( boolean b) {isSetInFilesToEncDlg= b;}

	public void initIsClearGtAndIsSetInFilesToBeDlg(){
		isSetInFilesToEncDlg= false;
		isClearDateGtEncDate= false;
	}
		
	void setB64Name(){
		// The MD5 digest of the relative path has a fixed length, so the Base64 name has the same
		// length for any path depth.
		b64Name= new String( Base64Coder.encode( Digester.digestStringMD5(getPathFromEncRoot()) ));
	}
	
	@Override
	public int compareTo( ForDNode o) {
		// String.compareTo is case-sensitive, so "B/x" sorts before "a/x".
		return getPathFromEncRoot().compareTo( o.getPathFromEncRoot() );
	}

@Override
public boolean equals( Object obj) {
	if ( this == obj)
		return true;
	if ( obj == null || getClass() != obj.getClass())
		return false;
	ForDNode that= ( ForDNode) obj;
	if ( fORd == null && that.fORd != null)
		return false;
	if ( fORd != null && that.fORd == null)
		return false;
	else if ( ! this.getPathFromEncRoot().equals( that.getPathFromEncRoot())) return false;
	return true;
}
	
@Override
public int hashCode() {
	final int prime= 31;
	int result= 1;
	result= prime * result + ( ( fORd == null) ? 0 : fORd.hashCode());
	return result;
}



	public static Comparator<ForDNode> B64NameSort = new Comparator<ForDNode>(){
		@Override
		public int compare( ForDNode f1, ForDNode f2) {
			// A node whose setB64Name was never called has a null b64Name, and comparing it throws
			// NullPointerException.
			return f1.b64Name.compareTo( f2.b64Name);
		}
	};

}
