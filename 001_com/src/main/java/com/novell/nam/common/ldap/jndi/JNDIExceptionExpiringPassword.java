/*
 * A JNDIException subtype that also carries a secret-exception flag and two grace login counts,
 * each set through its own setter after construction.
 */
package com.novell.nam.common.ldap.jndi;

public class JNDIExceptionExpiringPassword extends JNDIException {
  public static final long serialVersionUID = 11122008001L;
	
  /**
   * No constructor sets these three fields, so they stay false and zero until a setter runs; a
   * reader can't tell zero from unset.
   */
  private boolean m_SecretException;
  private int m_iGraceLoginCount;
  private int m_iGraceLoginRemainaingCount;

	  public JNDIExceptionExpiringPassword(Throwable root, String message) { super(root, message); }

	  public JNDIExceptionExpiringPassword(Exception root) { super(root); }

	  public JNDIExceptionExpiringPassword(String message) { super(message); }

	  public void setSecretException (boolean fValue) { m_SecretException = fValue; }
	  public boolean isSecretException () { return m_SecretException; }
	  public void setGraceLoginCount (int iCount) { m_iGraceLoginCount = iCount; }
	  public int getGraceLoginCount () { return m_iGraceLoginCount; }
	  public void setGraceLoginRemainingCount (int iCount) { m_iGraceLoginRemainaingCount = iCount; }
	  public int getGraceLoginRemainingCount () { return m_iGraceLoginRemainaingCount; }
}
