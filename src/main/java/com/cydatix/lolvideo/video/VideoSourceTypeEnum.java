package com.cydatix.lolvideo.video;

public enum VideoSourceTypeEnum {
	Youku("youku"), TV1006("1006tv"), Sohu("sohu");
	public String code;

	VideoSourceTypeEnum(String code) {
		this.code = code;
	}

	/**
	 * Find the corresponding VideoSourceTypeEnum from a String value
	 */
	public static VideoSourceTypeEnum from(String code) {
		// Unknown or null codes fall back to Youku.
		VideoSourceTypeEnum instance = Youku;
		if (Youku.equalsTo(code))
			instance = Youku;
		if (TV1006.equalsTo(code))
			instance = TV1006;
		if (Sohu.equalsTo(code))
			instance = Sohu;
		return instance;
	}

	@Override
	public String toString() {
		return code;
	}

	/**
	 * Judge if current enum equals to another object
	 */
	public boolean equalsTo(final Object target) {
		// Compares the code with target.toString(), so both a String and an enum value can match.
		return target != null && this.code.equals(target.toString());
	}

}
