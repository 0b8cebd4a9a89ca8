/*
 * Builds the ObjectData subclass matching the LWContentType string in an object map, and gives
 * each built object the shared data provider. Frames also receive the factory itself.
 */
package com.epson.lwprint.sdk.formdata;

import com.epson.lwprint.sdk.LWPrintDataProvider;

import java.util.Map;

public class ObjectDataFactory {
  private LWPrintDataProvider mDataProvider;

  public ObjectDataFactory(LWPrintDataProvider dataProvider) {
    mDataProvider = dataProvider;
  }

  /**
   * Returns null when the type is absent or unrecognised; no provider is set in that case.
   */
  public ObjectData create(Map<String, Object> objectInfo, Map<String, Object> contextInfo) {
    ObjectData objectData = null;

    /* ユーザーが指定したもの。 */
    String contentTypeStr = (String) objectInfo.get(ObjectDataConstants.LWContentType);
    ObjectData.ContentType contentType = Utils.getEnumValue(ObjectData.ContentType.class, contentTypeStr);

    if (contentType != null) {
      switch (contentType) {
        case Frame:
          // Only frames get this factory, unlike the other content types.
          objectData = new ObjectDataFrame(objectInfo, contextInfo, this);
          break;
        case String:
          objectData = new ObjectDataString(objectInfo, contextInfo);
          break;
        case VerticalString:
          objectData = new ObjectDataVerticalString(objectInfo, contextInfo);
          break;
        case Image:
          objectData = new ObjectDataImage(objectInfo, contextInfo);
          break;
        case Barcode:
          objectData = new ObjectDataBarcode(objectInfo, contextInfo);
          break;
        case QRCode:
          objectData = new ObjectDataQRCode(objectInfo, contextInfo);
          break;
        case DataMatrix:
          objectData = new ObjectDataDataMatrix(objectInfo, contextInfo);
      }
    }
    if (objectData != null) {
      objectData.setDataProvider(mDataProvider);
    }
    return objectData;
  }
}
