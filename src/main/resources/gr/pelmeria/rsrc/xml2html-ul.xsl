<?xml version="1.0" encoding="UTF-8"?>
<!-- Renders any XML as nested lists of element names and their text. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>

	<xsl:template match="/">
		<html>
			<body>
				<ul><xsl:apply-templates select="*"/></ul>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="*">
		<li>
			<xsl:value-of select="name()"/>
			<xsl:if test="normalize-space(text())">: <xsl:value-of select="text()"/></xsl:if>
			<xsl:if test="*">
				<ul><xsl:apply-templates select="*"/></ul>
			</xsl:if>
		</li>
	</xsl:template>
</xsl:stylesheet>
