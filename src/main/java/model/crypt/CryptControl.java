package model.crypt;

import resources.Consts;

/**
 * What the controls of a cipher job share.
 */
public abstract class CryptControl {
    protected static final String NL2 = Consts.NL + Consts.NL;
}
