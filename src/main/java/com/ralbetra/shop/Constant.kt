/*
 * Supplies paging defaults and picks server hosts by environment. CURRENT_ENV is a compile-time
 * constant set to prd, so each when below takes its production branch. Only baseUrl can be
 * redirected at runtime, through the app.server system property.
 */
package com.ralbetra.shop

object Constant {

    const val DEFAULT_PAGE_START = 1
    const val DEFAULT_PAGE_SIZE = 100


    const val ENV_UAT1 = "uat1"
    const val ENV_STG = "stg"
    const val ENV_PRD = "prd"
    const val ENV_DEV = "dev"
    /*当前运行环境*/
    const val CURRENT_ENV = ENV_PRD

    object ConfigUrl {
        /**
         * A non-null app.server property wins over CURRENT_ENV; when it is unset and prd is
         * selected, the https production host is used.
         */
        val baseUrl = System.getProperty("app.server") ?: when (CURRENT_ENV) {
            ENV_UAT1 -> "http://uat1.shop.example"
            ENV_DEV -> "http://dev.shop.example"
            ENV_STG -> "http://stg.shop.example"
            ENV_PRD -> "https://www.shop.example"
            else -> "http://dev.shop.example"
        }

        /**
         * Built once, when ConfigUrl is first touched, so these page URLs follow whatever baseUrl
         * resolved to, override included.
         */
        val servePageUrl = baseUrl + "/c/#/servePage/"

        /*客户取景指南*/
        val explainUrlType2 = baseUrl + "/c/#/explain?type=2"

        /*选看指南*/
        val explainUrlType1 = baseUrl + "/c/#/explain?type=1"

        /*产品介绍(0范围模型)*/
        val cmsPageUrlOne = baseUrl + "/c/#/cms_h5?cmsUniqueId=sdViWAYpXs"

        /*产品介绍(二e模型)*/
        val cmsPageUrlTwo = baseUrl + "/c/#/cms_h5?cmsUniqueId=se1MaJpQma"


        /**
         * Unlike baseUrl, modelUrl and ossUrl ignore app.server and depend only on CURRENT_ENV.
         */
        val modelUrl = when (CURRENT_ENV) {
            ENV_UAT1 -> "https://model.oss.example"
            ENV_DEV -> "https://model.oss.example"
            ENV_STG -> "https://model.oss.example"
            ENV_PRD -> "https://image.shop.example"
            else -> "https://model.oss.example"
        }

        val ossUrl = when (CURRENT_ENV) {
            ENV_UAT1 -> "https://stg-oss.shop.example/uat"
            ENV_DEV -> "https://stg-oss.shop.example/dev"
            ENV_STG -> "https://stg-oss.shop.example"
            ENV_PRD -> "https://prd-oss.shop.example"
            else -> "https://stg-oss.shop.example/uat"
        }
    }


}
