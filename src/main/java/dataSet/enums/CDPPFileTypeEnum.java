package dataSet.enums;

/**
 * Enum describing the type of the data set
 */
public enum CDPPFileTypeEnum
{
	BINARY, ASCII
}
